/*
 * Shows the top-level knowledge libraries parsed from the payload's "data" string, each with an
 * icon chosen by its name. When the module major type is 4, tapping a row sends a board-list
 * request for that library and opens KnowledgeSearchActivity with the reply, using the library
 * name as the title. For other types, a tap does nothing. If the payload cannot be parsed, the
 * layout is shown without an adapter or click handling.
 */
package com.wellebex.lib.activity.healthpedia;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.KnowledgeLibData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 知识库列表。
 */
public class KnowledgeListActivity extends BaseActivity {

	private ListView listView = null;

	@Override
	public void renderContentView(Bundle bundle, JSONObject jsonObject) {

		addMainView(R.layout.activity_knowledge_list);

		listView = (ListView) findViewById(R.id.knowledge_list_view);
		String  strData     = JsonUtils.getStr(jsonObject,"data");

		try {
			JSONObject jsonData = new JSONObject(strData);
			List<KnowledgeLibData> dataList = KnowledgeLibData.parseKnowledgeLibListData(jsonData);

			listView.setAdapter(new KnowledgeListAdapter(this,dataList));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 消除事件监听器的动画效果
					view.clearAnimation();

					// No header or footer is added to this list, so the parent's adapter is the
					// KnowledgeListAdapter itself and position indexes it directly.
					KnowledgeListAdapter listAdapter = (KnowledgeListAdapter) parent.getAdapter();
					final KnowledgeLibData libData = (KnowledgeLibData) listAdapter.getItem(position);
					try{
						if(4 == getModuleMajorType()) {
							JSONObject request = new JSONObject();
							request.put("request_type", RequestConstants.REQUEST_KB_BOARD_LIST);
							// The tapped library is serialized whole with Gson as the request
							// entity.
							request.put("request_entity", new JSONObject(new Gson().toJson(libData)));
							CloudUtils.sendRequests(KnowledgeListActivity.this,true,request,new JsonResultHandler() {
								@Override
								protected void onSuccess(int statusCode, JSONObject json) {
									// The board-list reply is handed unchanged to
									// KnowledgeSearchActivity as its payload, with a back button
									// and no right-hand button.
									openActivity(makeStyle(KnowledgeSearchActivity.class, mModuleType,
											libData.getName(), "back", "返回", null, null), json.toString());
								}

								@Override
								protected void onFailure(int statusCode, JSONObject json) {
									MessageUtils.showMessage(mThis,JsonUtils.getStr(json,"msg"));
								}
							});
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Binds each library's name and picks its icon by exact name match; names matching none of the
	 * cases get knowledge_sickness, the same icon as the first case.
	 */
	private class KnowledgeListAdapter extends CustomListAdapter<KnowledgeLibData> {

		public KnowledgeListAdapter(Context context, List<KnowledgeLibData> data) {
			super(context,data);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// 加载布局文件
			if (convertView == null) {
				// Recycled rows keep their old views; for every non-null item, both the text and
				// the icon are set again below.
				convertView = mInflater.inflate(R.layout.item_knowledge_list, null);
			}

			TextView textName = (TextView) convertView.findViewById(R.id.item_knowledge_list_text);
			ImageView img = (ImageView) convertView.findViewById(R.id.item_knowledge_image);

			KnowledgeLibData libData = (KnowledgeLibData) getItem(position);
			if (libData != null) {
				textName.setText(libData.getName());
				if(libData.getName().equals("疾病知识")){
					img.setImageResource(R.drawable.knowledge_sickness);
				}else if(libData.getName().equals("医学护理")){
					img.setImageResource(R.drawable.knowledge_medical_care);
				}else if(libData.getName().equals("中医药")){
					img.setImageResource(R.drawable.knowledge_t_c_m);
				}else if(libData.getName().equals("健康资讯") || libData.getName().equals("健康资迅")){
					img.setImageResource(R.drawable.knowledge_healthnews);
				}else if(libData.getName().equals("疾病库")){
					img.setImageResource(R.drawable.knowledge_disease);
				}else if(libData.getName().equals("药物库")){
					img.setImageResource(R.drawable.knowledge_medication);
				}else if(libData.getName().equals("急救库")){
					img.setImageResource(R.drawable.knowledge_firstaid);
				}else if(libData.getName().equals("读懂检验单")){
					img.setImageResource(R.drawable.knowledge_reportguide);
				}else if(libData.getName().equals("健康海宁专栏")){
					img.setImageResource(R.drawable.knowledge_hnfyb);
				}else{
					img.setImageResource(R.drawable.knowledge_sickness);
				}
			}
			return convertView;
		}
	}
}
