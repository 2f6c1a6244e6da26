/*
 * Lists nurseries fetched from web service "1601" and lets the user pick one. Submitting writes
 * the picked entry's SECRET_CODE, after CryptoTools.encode, to a file on external storage and then
 * deletes files under the app's data directory, skipping its lib folder. The activity and the
 * adapter share one list instance, so adding rows and notifying the adapter refreshes the
 * ListView. The selection is held twice: selectedItemPosition drives submit, and the adapter's
 * copy drives the highlight. The item click listener updates both.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.common.WebserviceAgent;
import com.valritia.productions.gardenworld.mcheck.common.io.output.WebserviceResponse;
import com.valritia.productions.gardenworld.mcheck.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.CryptoTools;
import com.valritia.productions.gardenworld.mcheck.utils.TextToSpeechUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentNurseryActivity extends BaseActivity {
	
	private static final String TAG = "AgentChooseActivity";
	
	private Button submitButton;
	private List<Map<String, String>> nurseryList;
	private nurseryListAdapter nurseryListAdapter;
	private ListView nurseryListView;
	/**
	 * -1 means no row has been chosen; the submit listener checks for it before reading the list.
	 */
	private int selectedItemPosition = -1;
	/**
	 * Set by the submit listener and read later by the confirm handler in reStartMsg, so
	 * confirming uses the code from the most recent submit.
	 */
	private String secretCode;
	
	public AgentNurseryActivity() {
        super(R.layout.activity_agent_nursery);
    }

	@Override    
    protected void onCreate(Bundle savedInstanceState) {        
        // 设置无标题    
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 启用语音
        TextToSpeechUtil.getInstance();
        // 继续创建        
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void initViews() {
        
		nurseryList = new ArrayList<Map<String, String>>();
		// The adapter keeps this same list reference rather than its own default list, which is
		// what lets getNurseryInfo's rows appear once they are added here.
		nurseryListAdapter = new nurseryListAdapter(nurseryList, this);
		nurseryListView = (ListView) findViewById(R.id.nursery);
		nurseryListView.setAdapter(nurseryListAdapter);
		nurseryListView.setOnItemClickListener(new ListViewItemClickListener());
		
		// The fetch starts after the adapter is attached, so rows added later in onProgressUpdate
		// are displayed.
		getNurseryInfo();
		
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new submitButtonClickListener());

    }
	
	
	@Override
    protected void initEvents() {
	}
	
	 /**
     * 提示更换授权，确定后写入授权文件并清除数据.
     */
    private void reStartMsg() {
        // The dialog has only a positive button. Dismissing it any other way writes nothing and
        // deletes nothing.
        new AlertDialog.Builder(this).setTitle("\u63d0\u9192")
            .setMessage("\u70b9\u51fb\u786e\u5b9a\u540e\u66f4\u6362\u6388\u6743")
            .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoadingDialog("\u6b63\u5728\u66f4\u6362\u6388\u6743\uff0c\u8bf7\u7a0d\u540e");
                    try {
                    	String secretEncode = CryptoTools.encode(secretCode);
                		String dirName = "/clsoft.lic";
                		File path = new File(Environment.getExternalStorageDirectory().getPath()
                				+ dirName);
                		if (!path.exists()) {
                			path.createNewFile();
                		}
                		// FileOutputStream opened without append truncates the file, so any
                		// earlier contents are fully replaced by the new encoded code.
                		FileOutputStream fos = new FileOutputStream(path);
                		byte[] bytes = secretEncode.getBytes();
                		fos.write(bytes);
                		fos.close();
                		
                		File dataPath = new File("/data/data/".concat(getPackageName()));
                		// Removes app data only after the file on external storage has been
                		// written. A failure while writing jumps to the catch block and skips the
                		// deletion.
                		deleteFile(dataPath);
                		
                		dismissLoadingDialog();
                		CommonTools.showLongToast("\u83b7\u53d6\u5e7c\u513f\u56ed\u6388\u6743\u6210\u529f\uff0c\u8bf7\u91cd\u542f\u8003\u52e4\u673a\u751f\u6548");
                    } catch (Exception e) {
                    	dismissLoadingDialog();
                    	CommonTools.showShortToast("\u83b7\u53d6\u5e7c\u513f\u56ed\u6388\u6743\u5931\u8d25");
                    }
                }
            }).show();
    }
    
    /**
	 * 清除data目录下除lib外的所有文件
	 * 
	 * @param file
	 * 
	 * @return void
	 */
	private void deleteFile(File file) {
		// The skip check compares path strings, so it matches only when the path is built with the
		// same "/data/data/" prefix. For example ".../lib" is kept whole with everything inside
		// it. Only files are deleted, so the directory tree itself remains, emptied.
		String noDelFileName = "/data/data/" + getPackageName() + "/lib";
		if (file.exists() && !file.getPath().equals(noDelFileName)) {
			if (file.isFile()) {
				file.delete();
			} else {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
			}
		}
	}
	
	/**
     * 获取幼儿园信息 .
     * 
     */
	private void getNurseryInfo(){
		// Dismissed in onProgressUpdate; every path of doInBackground publishes exactly one code.
		showLoadingDialog("\u6b63\u5728\u83b7\u53d6\u5e7c\u513f\u56ed\u4fe1\u606f");
		AsyncTask<Object, Object, JSONArray> nurseryAsyncTask = new AsyncTask<Object, Object, JSONArray>() {
	    	 JSONArray jsonArray;
	    	 // 后台线程只填充rows，主线程中再加入适配器的列表
	    	 List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	         
	         final int SUCCESS_OK = 1;
	         final int ERROR = 0;

	         @Override
	         protected JSONArray doInBackground(Object... params) {
	        	try {
        			Map<String, Object> paramMap = new HashMap<String, Object>();
        			WebserviceResponse response = WebserviceAgent.request("1601", paramMap);
        			jsonArray = (JSONArray) response.getConcreteDataObject();

	                // An empty array is treated as ERROR. A null response object throws inside the
	                // try and also ends as ERROR. An exception part-way through the loop leaves
	                // rows unpublished, because SUCCESS_OK is never sent.
	                if (jsonArray.size() > 0 ) {
						for (int i = 0; i < jsonArray.size(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("NAME", jsonArray.getJSONObject(i).getString("NAME"));
							map.put("SECRET_CODE", jsonArray.getJSONObject(i).getString("SECRET_CODE"));
							rows.add(map);
						}
	                	publishProgress(SUCCESS_OK);
	                } else {
	                    publishProgress(ERROR);
	                }
	            } catch (Exception e) {
	                Log.e(TAG, "error:" + e.getMessage());
	                    
	                publishProgress(ERROR);
	            }
	            
	            return jsonArray;
	        }
	         
	        @Override
	        protected void onProgressUpdate(Object... values) {
	        	dismissLoadingDialog();
	            switch((Integer) values[0]) {
		            //获取失败
		            case ERROR:
		            	CommonTools.showShortToast("\u83b7\u53d6\u5e7c\u513f\u56ed\u5931\u8d25");
		                break;
		            case SUCCESS_OK:
		            	// Appends to the shared list and then notifies, so the ListView redraws
		            	// with the new rows.
		            	nurseryList.addAll(rows);
		            	nurseryListAdapter.notifyDataSetChanged();
		                break;
		            default:
		                break;
	            }
	        }
		 };
	     nurseryAsyncTask.execute();
	}
	
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Both copies of the selection are updated, and notifyDataSetChanged redraws so the
			// highlight moves to the new row.
			selectedItemPosition = position;
			nurseryListAdapter.setSelectedItemPosition(position);
			nurseryListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Caches the row's TextView in the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nurseryName;
	}

	private class nurseryListAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, String>> nurseryList = new ArrayList<Map<String, String>>();
		private int selectItemPosition = -1;
		private LayoutInflater inflater;

		public nurseryListAdapter(List<Map<String, String>> nurseryList, Context context) {
			this.nurseryList = nurseryList;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setSelectedItemPosition(int selectItemPosition) {
			this.selectItemPosition = selectItemPosition;
		}

		@Override
		public int getCount() {
			return nurseryList.size();
		}

		@Override
		public Object getItem(int position) {
			return nurseryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A null convertView means a new row is inflated and its holder attached. Otherwise
			// the recycled row's holder is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_nursery_name, null);
				viewHolder.nurseryName = (TextView) convertView.findViewById(R.id.nurseryName);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.nurseryName.setText(nurseryList.get(position).get("NAME"));
			
			// Recycled views may carry an old highlight, so the background is reset explicitly in
			// both branches.
			if(position == selectItemPosition) {
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}
	}
	
	private class submitButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				// A null SECRET_CODE in the chosen row makes trim() throw, and the catch below
				// turns that into the failure toast.
				if(selectedItemPosition != -1) {
					// 获取所选幼儿园的信息
	        		secretCode = nurseryList.get(selectedItemPosition).get("SECRET_CODE").trim();
	        		
	        		// A code that is empty after trimming shows a toast instead of opening the
	        		// confirm dialog.
	        		if(!"".equals(secretCode)){
	        			reStartMsg();
	        		}else{
	        			CommonTools.showShortToast("\u65e0\u8be5\u5e7c\u513f\u56ed\u6388\u6743\u6587\u4ef6");
	        		}
				}else{
					CommonTools.showShortToast("\u8bf7\u9009\u62e9\u5e7c\u513f\u56ed");		
				}
			}catch(Exception e){
				CommonTools.showShortToast("\u83b7\u53d6\u5e7c\u513f\u56ed\u6388\u6743\u5931\u8d25");	
			}
		}
	}
}
