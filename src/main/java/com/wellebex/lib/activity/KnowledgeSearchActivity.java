/*
 * Shows a searchable list of knowledge-library entries that renderContentView parses from the
 * "data" string of its JSON parameter. The full list stays in dataList, and the inner adapter
 * holds whatever subset is on screen. Typing filters the rows live, but only in the knowledge-base
 * module. The editor action filters in any module and closes the keyboard, and the cancel button
 * clears the text, which restores the full list. Tapping a row in the knowledge-base module sends
 * an article-list request and opens either a category screen or an article screen, depending on
 * the reply.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.KnowledgeLibData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeSearchActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,TextView.OnEditorActionListener
{
    /**
     * Full unfiltered list parsed in renderContentView; stays null if parsing fails, and the
     * search handlers then do nothing.
     */
    private List<KnowledgeLibData> dataList = null; 
    /**
     * The four view references are bound in renderContentView, and every listener below
     * dereferences them, so none of these handlers may run before that method has been called.
     */
    private RelativeLayout         searchPanel = null;
    private EditText               editSearch = null;
    private Button                 buttonCancel = null;
    private ListView               listView = null;
    
    @Override
    public void onClick(View v)
    {
        // Only the cancel button is handled; any other view that is routed here is ignored.
        if (v == buttonCancel)
        {
            // The keyboard is hidden using the window token of whatever view currently has focus,
            // which is normally the search field.
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            buttonCancel.setVisibility(View.GONE);
            // Making the panel focusable and then requesting focus pulls focus away from the edit
            // text. Cancel is hidden explicitly because onFocusChange only reacts to gaining
            // focus.
            searchPanel.setFocusable(true);
            searchPanel.setFocusableInTouchMode(true);
            searchPanel.requestFocus();
            // Clearing the text comes last and fires afterTextChanged with an empty string, which
            // puts the full dataList back into the adapter in the knowledge-base module.
            editSearch.setText("");
        }
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Stays false when the event is not from the search field or no list was parsed, so the
        // default editor handling still runs in those cases.
        boolean bRet = false; 
        
        // Any actionId is accepted, so whichever action key the keyboard shows triggers the
        // search.
        if (v == editSearch && dataList != null)
        {
            String search = editSearch.getText().toString();
            if (search != null && search.length() > 0)
            {
                List<KnowledgeLibData> data = new ArrayList<KnowledgeLibData>();
                for (int i = 0; i < dataList.size(); i++)
                {
                    KnowledgeLibData libData = dataList.get(i);
                    // Case-sensitive substring match through String.indexOf; for example, the
                    // search "art" matches the name "Heart" because indexOf returns 1.
                    if (-1 != libData.getName().indexOf(search))
                        data.add(libData);
                }
                // This cast holds because renderContentView installs a
                // KnowledgeLibSearchListAdapter, and it does so right after dataList becomes
                // non-null.
                KnowledgeLibSearchListAdapter listAdapter = (KnowledgeLibSearchListAdapter)listView.getAdapter();
                listAdapter.setData(data);
                
                // Same keyboard and focus teardown as cancel, except that the text is kept so the
                // filtered rows stay visible.
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                buttonCancel.setVisibility(View.GONE);
                searchPanel.setFocusable(true);
                searchPanel.setFocusableInTouchMode(true);
                searchPanel.requestFocus();
            }
            else
            {
                // An empty query leaves the list as it is and only shows a toast.
                Toast.makeText(this, "搜索字段不能为空！", Toast.LENGTH_LONG).show();
            }
            
            // The action is reported as consumed even for an empty query, so the system does not
            // apply its own handling afterwards.
            bRet = true;
        }
        
        return bRet;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // This only ever shows the cancel button; hiding it is left to the cancel click and the
        // editor action.
        if (v == editSearch)
        {
            if (hasFocus == true)
                buttonCancel.setVisibility(View.VISIBLE); 
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState,JSONObject jsonParam)
    {
        // The layout has to be added before the findViewById calls below, or those calls would
        // find nothing.
        addMainView(R.layout.activity_knowledge_search_list);
    
        searchPanel = (RelativeLayout)findViewById(R.id.article_list_search_panel);
        editSearch = (EditText)findViewById(R.id.article_list_search_edit);
        buttonCancel = (Button)findViewById(R.id.article_list_cancel_button);
        listView = (ListView)findViewById(R.id.article_search_list_view);
        
        editSearch.setOnFocusChangeListener(this);
        editSearch.setOnEditorActionListener(this);
        // Live filtering on every edit; the setText("") in onClick also lands here.
        editSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable arg0)
            {
                // Limited to the knowledge-base module, unlike onEditorAction. The null check
                // covers edits made when parsing has failed.
                if (ModuleConstants.MODULE_TYPE_KB == mModuleType && dataList != null)
                {
                    String search = arg0.toString();
                    if (search != null && search.length() > 0)
                    {   
                        List<KnowledgeLibData> data = new ArrayList<KnowledgeLibData>();
                        for (int i = 0; i < dataList.size(); i++)
                        {
                            KnowledgeLibData libData = dataList.get(i);
                            if (-1 != libData.getName().indexOf(search))
                                data.add(libData);
                        }
                        KnowledgeLibSearchListAdapter listAdapter = (KnowledgeLibSearchListAdapter)listView.getAdapter();
                        listAdapter.setData(data);
                    }
                    else
                    {
                        // Empty text restores the full list; after this the adapter holds the
                        // dataList reference itself, not a copy.
                        KnowledgeLibSearchListAdapter listAdapter = (KnowledgeLibSearchListAdapter)listView.getAdapter();
                        listAdapter.setData(dataList);
                    }
                }
            }
        });
        
        buttonCancel.setOnClickListener(this);
                
        // The screen's data arrives as a JSON string under "data" and is parsed here into an
        // object.
        String strData = JsonUtils.getStr(jsonParam, "data");
        try
        {
            JSONObject jsonData = new JSONObject(strData);
            // If the string cannot be parsed or the list cannot be built, the catch below logs it
            // and no adapter is ever attached.
            dataList = KnowledgeLibData.parseKnowledgeLibListData(jsonData);
            KnowledgeLibSearchListAdapter listAdapter = new KnowledgeLibSearchListAdapter(this, dataList);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The adapter is read from the parent so that the tapped position indexes the
                    // currently filtered rows, not dataList.
                    KnowledgeLibSearchListAdapter listAdapter = (KnowledgeLibSearchListAdapter)parent.getAdapter();
                    final KnowledgeLibData libData = (KnowledgeLibData)listAdapter.getItem(position);
                    try
                    {
                        // In other modules a tap does nothing.
                        if (ModuleConstants.MODULE_TYPE_KB == mModuleType)
                        {
                            JSONObject jsonReq = new JSONObject();
                            jsonReq.put("request_type", RequestConstants.REQUEST_KB_ARTICLE_LIST);
                            // Gson turns the whole entry into JSON, and that JSON is sent as the
                            // request entity.
                            JSONObject jsonEntity = new JSONObject(new Gson().toJson(libData));
                            jsonReq.put("request_entity", jsonEntity);
                            CloudUtils.sendRequests(KnowledgeSearchActivity.this, true, jsonReq, new JsonResultHandler()
                            {
                                @Override
                                protected void onSuccess(int statusCode, JSONObject json)
                                {
                                    try
                                    {
                                        // The reply is enriched with the tapped entry's id, its
                                        // name and the request URL built for it, then handed as a
                                        // string to the next screen.
                                        json.put("parentId", libData.getId());
                                        json.put("parentName", libData.getName());
                                        json.put("currUrl", UrlConfig.getRequestUrl(KnowledgeSearchActivity.this, RequestConstants.REQUEST_KB_ARTICLE_LIST, libData.toJson()));
                                        JSONArray atcCategories = JsonUtils.getJsonArray(json, "categories");
                                        // A "categories" array in the reply routes to the category
                                        // list; without it, the reply goes straight to the article
                                        // list. Both screens are titled with the entry's name.
                                        if (atcCategories != null)
                                        {
                                            openActivity(makeStyle(KnowledgeArticleCategoryListActivity.class,mModuleType,libData.getName(),"back","返回",null,null),
                                                         json.toString());
                                        }
                                        else
                                        {
                                            openActivity(makeStyle(KnowledgeArticleListActivity.class,mModuleType,libData.getName(),"back","返回",null,null),
                                                         json.toString());
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                
                                @Override
                                protected void onFailure(int statusCode, JSONObject json)
                                {
                                    // On failure the server's "msg" field is shown to the user.
                                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }     
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Renders each entry's name in a reusable row, and lets the search code swap the backing list
     * in place.
     */
    public class KnowledgeLibSearchListAdapter extends CustomListAdapter<KnowledgeLibData>
    {
        public KnowledgeLibSearchListAdapter(Context context, List<KnowledgeLibData> data)
        {
            super(context, data);
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A row is inflated only when there is no recycled view; a recycled row is refilled
            // below.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.item_dep_list, null);
            
            TextView depName = (TextView)convertView.findViewById(R.id.item_dep_list_text);
            KnowledgeLibData libData = (KnowledgeLibData)getItem(position);
            if (libData != null)
                depName.setText(libData.getName());
            
            // Because rows are recycled, the background has to be set on every call: positions 0,
            // 2 and 4 get list_item_bg1, while 1, 3 and 5 get list_item_bg2.
            if (position%2 == 0)
            {
                int color = convertView.getResources().getColor(R.color.list_item_bg1);
                convertView.setBackgroundColor(color);
            }
            else
            {
                int color = convertView.getResources().getColor(R.color.list_item_bg2);
                convertView.setBackgroundColor(color);
            }
  
            return convertView;
        }
        
        public void setData(List<KnowledgeLibData> data)
        {
            // A null list is ignored so that the current rows stay. Otherwise the reference is
            // stored and the list view is told to redraw.
            if (data != null)
            {
                mData = data;
                notifyDataSetChanged();
            }
        }
    };
}
