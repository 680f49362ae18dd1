/*
 * Shows the signed-in user's push messages in a pull-to-refresh list that is reloaded from the
 * local database on each resume. New messages arrive in two ways: as raw JSON through
 * updateMessages, or from a push-service request when the user pulls to refresh. Both add them to
 * the front of the shared list and post a message to a handler, which refreshes the adapter and
 * ends the refresh animation. Tapping a message marks it read, broadcasts the unread count and
 * opens the detail screen; a long press offers to delete it. onCreateView must run first, because
 * it creates the list view and handler that the other methods use.
 */
package com.wellebex.lib.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.push.PushDetailActivity;
import com.wellebex.lib.push.PushService;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ConsultationDetailData;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.listview.PullToRefreshBase;
import com.wellebex.medclientuikit.listview.PullToRefreshListView;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：消息
 * <p>
 */
public class MessageFragment extends BaseFragment {
	
	// 界面相关
    private PullToRefreshListView mPullRefreshListView;

	// 业务相关
	private ArrayList<PushData> mPushDataList;

	/**
	 * Created in onCreateView with the no-argument constructor, so it is bound to the looper of
	 * that thread, and list updates posted through it run there.
	 */
	private ListviewHandler mListviewHandler = null;

	
	/*
	 * responds for push list
	 */
	public void updateMessages(JSONArray pushDataArray){
		
		// An empty array adds nothing and posts no message, so a refresh animation that is already
		// running is not ended here.
		if (pushDataArray.length() > 0) {
			// 判断数据库里面的数据是否在新获取到的数据里 有的话就不添加不更新操作
			
			//这里是添加 不是重新添加 所以没有清除
			for (int i = pushDataArray.length() - 1; i >= 0; i--) {
				// Stays true unless some stored item's id equals the incoming "psTempId"; the
				// inner loop checks every stored item without stopping at the first match.
				boolean isNew = true;
				JSONObject jsonObject = (JSONObject) pushDataArray.opt(i);
				PushData pushData = new PushData(jsonObject);
				 for (int k = mPushDataList.size() - 1; k >=0 ; k--) {
					 PushData pushObject = mPushDataList.get(k);
					 String oldId = pushObject.getId();
					 String newId = JsonUtils.getStr(jsonObject, "psTempId");
					 if (oldId.equals(newId)) {
						isNew = false;
					}
				}
				 if (isNew) {
					 // Walking the array from last to first and inserting each new item at index 0
					 // keeps the array's order at the top; e.g. [A,B,C] over existing [X] gives
					 // [A,B,C,X].
					 mPushDataList.add(0, pushData);
				}
			}
			// Posted through the handler so the adapter refresh and the end of the refresh
			// animation happen together in handleMessage.
			mListviewHandler.sendEmptyMessage(ListviewHandler.MSG_DATASET_CHANGED);
		}
	}
	
	@Override
	public void onResume() {
		// Replaces the list reference on every resume, so items added only in memory since the
		// last load are dropped unless the database also has them.
		mPushDataList = DBManager.getInstance().queryMsgPushData(getActivity());
		ListView listView = mPullRefreshListView.getRefreshableView();
		// When not signed in, the list view keeps whatever adapter it had, which is not bound to
		// the newly loaded list.
		if (UserManager.isSignin(getActivity())){
			listView.setAdapter(new PushListAdapter(mParent, mPushDataList));
		}
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 控件定义
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		mParent = (BaseActivity) getActivity();

		// 获取控件
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.push_list_listview);
		// 获取消息
		 mListviewHandler = new ListviewHandler();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				PushService.requestPushData(mParent,new PushService.IPushDataResultListener() {
					
					@Override
					public void onPushDataReceived(ArrayList<PushData> pushList,
							ArrayList<ConsultationDetailData> consultationDetailList) {
						//有
						if (pushList != null && pushList.size() > 0) {
							// Uses the same back-to-front prepend as updateMessages, so the result
							// order is kept, but no duplicate-id check is done here.
							for (int i = pushList.size() - 1; i >= 0; i--) {
								mPushDataList.add(0, pushList.get(i));
							}
							mListviewHandler.sendEmptyMessage(ListviewHandler.MSG_DATASET_CHANGED);
						} else {
							// A null or empty result still ends the refresh animation through the
							// handler.
							mListviewHandler.sendEmptyMessage(ListviewHandler.MSG_DATASET_UNCHANGED);
						}
						
						//有消息才发广播更新
						if (pushList != null && pushList.size() > 0) {
							// The unread count is read from the database and broadcast together
							// with the new items.
							ToolUtils.sendMessageBroadcast(mParent, DBManager.getInstance().getMsgPushNoReadCount(mParent), pushList);//发消息更新 所有列表数据
							MessageUtils.showMessage(mParent, pushList.size() + "条新消息！");
						}else {
							MessageUtils.showMessage(mParent, "没有新消息！");
						}
						
					}
					
					@Override
					public void onNoNewPushData() {
						// Ends the refresh directly instead of going through the handler.
						mPullRefreshListView.onRefreshComplete();
						MessageUtils.showMessage(mParent, "没有新消息！");
					}
				});

			}
		});
		// 获取listview对象
		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PushListAdapter adapter = (PushListAdapter) parent.getAdapter();
				PushData data = (PushData) adapter.getItem(position);
				// Changes the shared item in place, so the adapter refresh below hides its unread
				// marker.
				data.setRead(true);
				// 修改数据库
				DBManager.getInstance().updatePush(mParent.getApplicationContext(), data);
				// 发送广播更新未读消息
				ToolUtils.sendMessageBroadcast(mParent, DBManager.getInstance().getMsgPushNoReadCount(getActivity()), null);
				
				// The item is wrapped under "push_data", and the JSON string is passed to the
				// detail screen; if building it throws, the error is printed and the list is still
				// refreshed.
				try {
					JSONObject jsonData = new JSONObject();
					jsonData.put("push_data", data.toJson());
					
					mParent.openActivity(mParent.makeStyle(PushDetailActivity.class, 0, "消息", "back", "返回", null, null),
							jsonData.toString());
					
				} catch (Exception e){
					e.printStackTrace();
				}
				
				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
				final PushListAdapter adapter = (PushListAdapter) parent.getAdapter();
				AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
				builder.setMessage(R.string.delete);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 删除数据库
						DBManager.getInstance().deletePush(mParent.getApplicationContext(), mPushDataList.get(index));
						// 删除
						mPushDataList.remove(index);
						// Refreshing the adapter is needed because the row was removed from the
						// list the adapter shows.
						adapter.notifyDataSetChanged();
						mPullRefreshListView.invalidate();
						// 发送广播更新未读消息
						ToolUtils.sendMessageBroadcast(mParent, DBManager.getInstance().getMsgPushNoReadCount(getActivity()), null);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});

		return view;
	}

	@SuppressLint("HandlerLeak")
	private class ListviewHandler extends Handler {

		public static final int MSG_DATASET_CHANGED = 0x100;
		public static final int MSG_DATASET_UNCHANGED = 0x101;

		@Override
		public void handleMessage(Message msg) {
			
			// A changed data set refreshes the adapter before ending the refresh; an unchanged one
			// only ends the refresh.
			if(msg.what == ListviewHandler.MSG_DATASET_CHANGED){
				// 获取listview对象
				ListView listView = mPullRefreshListView.getRefreshableView();
				PushListAdapter adapter = (PushListAdapter) listView.getAdapter();
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			else if(msg.what == ListviewHandler.MSG_DATASET_UNCHANGED){
				mPullRefreshListView.onRefreshComplete();
			}

			super.handleMessage(msg);
		}
	}
	
	/**
	 * 消息列表适配器
	 */
	private class PushListAdapter extends CustomListAdapter<PushData> {

		public PushListAdapter(Context context, List<PushData> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row view is reused, so every field below is reset for the current item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_push_list, null);
			}

			TextView titleTextview = (TextView) convertView.findViewById(R.id.item_push_list_title_text);
			TextView timeTextview = (TextView) convertView.findViewById(R.id.item_push_list_date_text);
			TextView contentTextview = (TextView) convertView.findViewById(R.id.item_push_list_content_text);
			ImageView newImageView = (ImageView) convertView.findViewById(R.id.item_push_list_new_image);

			PushData data = (PushData) getItem(position);
			// For a null item, the reused row keeps whatever text and marker it last showed.
			if (data != null) {
				titleTextview.setText(data.getTitle());
				timeTextview.setText(CommonUtils.getStringFromTime(data.getTime()));
				contentTextview.setText(data.getContent());
				if (data.isRead()) {
					// INVISIBLE keeps the marker's space in the layout, so the text does not shift
					// between read and unread rows.
					newImageView.setVisibility(View.INVISIBLE);
				} else {
					newImageView.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}
}
