/*
 * Shows the signed-in user's profile (nickname, sex, phone, address, company and avatar) and sends
 * each edit to the server. renderContentView binds the views, fills them from the "data" JSON
 * string, then asks the server for an avatar URL and downloads it; every failure along that chain
 * falls back to a default picture chosen by sex. Text edits open a child activity under
 * REQUEST_PERSONAL_INFO, and onActivityResult dispatches on the child's result code (3 phone, 2
 * nickname, 5 address, 6 company), sending a modify request and replacing plData with the server's
 * reply. An avatar change runs pick or capture, an optional crop, downsampling to about 180 px, a
 * PNG write and an upload, then deletes the temp files. plData and mAvatarUploaded are shared by
 * all of these asynchronous callbacks.
 */
package com.wellebex.lib.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PersonalData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.dialog.SexDialog;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * User Personal Activity
 *
 * @Description: 个人信息界面
 */
public class UserPersonalActivity extends BaseActivity implements View.OnClickListener {

    final private static String LOG_TAG = UserPersonalActivity.class.getSimpleName();

    /**
     * All text-field edits share REQUEST_PERSONAL_INFO, so onActivityResult tells them apart by
     * the child's result code, not by this request code.
     */
    private static int REQUEST_CODE_GET_IMAGE = 1;
    private static int REQUEST_CODE_CAPTURE = 2;
    private static int REQUEST_CROP_IMAGE = 3;
    private static int REQUEST_PERSONAL_INFO = 4;

    private RelativeLayout lytNickname;
    private RelativeLayout lytSex;
    private RelativeLayout lytPhone;
    private RelativeLayout lytAddress;
    private RelativeLayout lytCompany;

    private RelativeLayout lytMyAvatar;
    private ImageView imgUser;

    private TextView txtNickname;
    private TextView txtSex;
    private TextView txtPhone;
    private TextView txtAddress;
    private TextView txtCompany;

    /**
     * Current profile: null until renderContentView parses it, then replaced by each successful
     * modify reply. setDefaultAvatar does nothing while it is null.
     */
    private PersonalData plData = null;

    /**
     * Fixed temp paths on external storage: camera output, crop output and the downsampled PNG
     * that is uploaded. Each new pick overwrites the previous file.
     */
    private String mCapturedImagePath = Environment.getExternalStorageDirectory() + "/hs_captured.png";
    private String mCroppedImagePath = Environment.getExternalStorageDirectory() + "/hs_cropped.png";
    private String mScaledImagePath = Environment.getExternalStorageDirectory() + "/hs_scaled.png";

    /**
     * Set once a real avatar has been downloaded and decoded, or uploaded; a sex change swaps the
     * default picture only while this is false.
     */
    private boolean mAvatarUploaded = false;

    /**
     * Called from both upload callbacks, so the temp files are removed whether the upload succeeds
     * or fails.
     */
    private void deleteTempImages() {
        File file;
        file = new File(mCapturedImagePath);
        if(file.exists()) file.delete();
        file = new File(mCroppedImagePath);
        if(file.exists()) file.delete();
        file = new File(mScaledImagePath);
        if(file.exists()) file.delete();
    }

    /**
     * The success payload is used as a local path to the downloaded image. If decoding returns
     * null, nothing is shown, the flag stays false and no default is set either.
     */
    private void downloadAvatar(String url) {
        CloudUtils.downloadImage(this, url, new TextResultHandler() {

            @Override
            protected void onFailure(int statusCode, String data) {
                LogUtils.logInfo(LOG_TAG, "downloadImage failed!");
                setDefaultAvatar();
            }
            @Override
            protected void onSuccess(int statusCode, String data) {
                Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(data);
                if(bitmap != null) {
                    imgUser.setImageBitmap(bitmap);
                    mAvatarUploaded = true;
                }
                LogUtils.logInfo(LOG_TAG, "downloadImage successful! filename=" + data);
            }
        });
    }

    /**
     * Returns an integer sample size so that the longer side shrinks to about 180 px. For 1000x600
     * the width is longer: 180/1000 = 0.18, and 1/0.18 = 5.56 truncates to 5. Any image with both
     * sides at most 180 gives 1. Because the factor is truncated, the result can stay slightly
     * above 180, and BitmapFactory may round inSampleSize down further.
     */
    private int getFitinScaleFactor(int image_w, int image_h) {
        int image_target = 180;
        int scaleFacor = 1;
        float factor;
        if(image_w > image_target || image_h > image_target) {
            if(image_w < image_h) {
                factor = (float)image_target / image_h;
            } else {
                factor = (float)image_target / image_w;
            }
            scaleFacor = (int)(1.0f / factor);
        }
        return scaleFacor;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

        // For personal-info results, a null data intent throws inside the try and is swallowed, so
        // a cancelled child changes nothing.
        if(requestCode == REQUEST_PERSONAL_INFO){
        	try {
        		Bundle bData = data.getExtras();
    			// Result code 3 comes from the phone screen and carries the bare phone string. It
    			// is stored locally without a modify request.
    			if(3 == resultCode) {
    				String strPhone = bData.getString("result_data");
    				if(strPhone != null) {
    					plData.setPhone(strPhone);
    					txtPhone.setText(strPhone);
    				}
    			}else {
    			String strData = bData.getString("result_data");
        	// Every other code carries a full PersonalData JSON. A parse error jumps to the catch,
        	// and no request is sent.
        	JSONObject jsonData = new JSONObject(strData);
        	PersonalData newData = new PersonalData(jsonData);
    			// Codes 2, 5 and 6 each send the whole edited profile but refresh only their own
    			// text view. Any other code is parsed and then ignored.
    			if(2 == resultCode) {
                JSONObject jsonReq = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_MODIFY);
                jsonReq.put("request_entity", newData.toJson());
                CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                    @Override
                    protected void onFailure(int statusCode, JSONObject json) {
                        MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                    }

                    @Override
                    protected void onSuccess(int statusCode, JSONObject json) {
                        // plData is replaced by the server's reply rather than by newData, so the
                        // screen reflects what the server stored.
                        plData = new PersonalData(json);
                        txtNickname.setText(plData.getNickname());
                    }
                });
        		} else if(5 == resultCode) {
                     JSONObject jsonReq = new JSONObject();
                     jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_MODIFY);
                     jsonReq.put("request_entity", newData.toJson());
                     CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                         @Override
                         protected void onFailure(int statusCode, JSONObject json) {
                             MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                         }

                         @Override
                         protected void onSuccess(int statusCode, JSONObject json) {
                             plData = new PersonalData(json);
                             txtAddress.setText(plData.getAddress());
                         }
                     });
        		} else if (6 == resultCode) {                              
                     JSONObject jsonReq = new JSONObject();
                     jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_MODIFY);
                     jsonReq.put("request_entity", newData.toJson());
                     CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                         @Override
                         protected void onFailure(int statusCode, JSONObject json) {
                             MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                         }

                         @Override
                         protected void onSuccess(int statusCode, JSONObject json) {
                             plData = new PersonalData(json);
                             txtCompany.setText(plData.getCompany());
                         }
                     });
        		}    			
    	 }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
            
    	}else {
    		// Image results are handled only on RESULT_OK; a cancelled pick, capture or crop
    		// leaves the avatar unchanged.
    		if(resultCode == RESULT_OK) {
    			if(requestCode == REQUEST_CODE_GET_IMAGE) {
        			String filePath = CommonUtils.getFilePathFromURI(this, data.getData());
    				if(filePath != null) {
        				// When no crop activity exists or external storage is missing,
        				// startCropImage returns false and the uncropped picked file is uploaded
        				// directly.
        				if(!startCropImage(Uri.fromFile(new File(filePath)))) updateAvatar(filePath);
    				} else {
        	            Toast.makeText(this, R.string.file_not_exist_alert, Toast.LENGTH_LONG).show();
    				}
    			} else if(requestCode == REQUEST_CODE_CAPTURE) {
    				// The camera wrote to mCapturedImagePath through EXTRA_OUTPUT, so the result
    				// intent's data is not read here.
    				if(!startCropImage(Uri.fromFile(new File(mCapturedImagePath)))) updateAvatar(mCapturedImagePath);
    			} else if(requestCode == REQUEST_CROP_IMAGE) {
    				// The crop was started with return-data false and an output URI, so the result
    				// is read from the cropped file.
    				updateAvatar(mCroppedImagePath);
    			}
    		}
    	}
    }

    @Override
    public void onClick(View v) {
        // Nickname, address and company pass the current profile plus a result_type (2, 5, 6) that
        // matches the result code onActivityResult expects back. A null plData throws inside the
        // try, and nothing opens.
        if (v == lytNickname) {
        	JSONObject jsonData = new JSONObject();
        	try {
        		jsonData.put("result_type", 2);
        		jsonData.put("result_data", plData.toJson());
        		openActivityForResult(REQUEST_PERSONAL_INFO, makeStyle(ModifyActivity.class, mModuleType, "更改昵称", "back", "返回", null, "保存"), jsonData.toString());
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        } else if (v == lytSex && plData != null) {
        	SexDialog dlgSex = new SexDialog(this, plData.toJson());
        	dlgSex.setOnSexChangeListener(new RadioGroup.OnCheckedChangeListener() {
    			@Override
    			public void onCheckedChanged(RadioGroup group, int checkedId) {
    				// The man button maps to 1, and any other checked id maps to 0.
    				int sex = 0;
    				if(checkedId == R.id.dialog_sex_man_button) sex = 1;
    				// An unchanged choice sends no request, but the dialog is dismissed either
    				// way.
    				if(sex != plData.getSex()) {
    					try {
        					// Edits a copy so that plData only changes when the server confirms.
        					PersonalData newData = new PersonalData(plData);
    						newData.setSex(sex);
    			        	JSONObject jsonReq = new JSONObject();
    			        	jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_MODIFY);
    			        	jsonReq.put("request_entity", newData.toJson());
    						CloudUtils.sendRequests(mThis, false, jsonReq, new JsonResultHandler() {
    							@Override
    							protected void onFailure(int statusCode, JSONObject json) {
    								MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
    							}

    							@Override
    							protected void onSuccess(int statusCode, JSONObject json) {
    								plData = new PersonalData(json);
    								txtSex.setText(plData.getSexString());
    								// The default avatar depends on sex, so it is refreshed unless
    								// a real avatar is in place.
    								if(!mAvatarUploaded) setDefaultAvatar();
    							}
    						});
    					} catch(Exception e) {
    						e.printStackTrace();
    					}
    				}
    				dlgSex.dismiss();
    			}
        	});
        	dlgSex.show();
        } else if (v == lytPhone) {
        	// The phone screen receives no payload and answers with result code 3.
        	openActivityForResult(REQUEST_PERSONAL_INFO, makeStyle(ModifyPhoneActivity.class, mModuleType, "更改手机", "back", "返回", null, null), null);
        } else if (v == lytAddress) {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("result_type", 5);
                jsonData.put("result_data", plData.toJson());
                openActivityForResult(REQUEST_PERSONAL_INFO, makeStyle(ModifyActivity.class, mModuleType, "更改地址", "back", "返回", null, "保存"), jsonData.toString());
            } catch(Exception e) {
                e.printStackTrace();
            }            
        } else if (v == lytCompany) {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("result_type", 6);
                jsonData.put("result_data", plData.toJson());
                openActivityForResult(REQUEST_PERSONAL_INFO, makeStyle(ModifyActivity.class, mModuleType, "更改公司", "back", "返回", null, "保存"), jsonData.toString());
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if (v == lytMyAvatar) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.avatar_dialog_title);
        	builder.setItems(R.array.avatar_dialog_items, new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// Item 0 picks from a content provider and item 1 uses the camera; other
    				// indices do nothing.
    				switch(which) {
    				case 0:
    					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    					intent.setType("image/*");
    					startActivityForResult(intent, REQUEST_CODE_GET_IMAGE);
    					break;
    				case 1:
    					intent = new Intent();
    					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    					// The camera writes its output to a file on external storage, so capture
    					// is refused with a toast when that storage is unavailable.
    					if(CommonUtils.isExternalStorageAvailable()) {
    						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCapturedImagePath)));
    						intent.putExtra("return-data", true);
    						startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    					} else {
    			            Toast.makeText(UserPersonalActivity.this, R.string.external_storage_alert, Toast.LENGTH_LONG).show();
    					}
    					break;
    				}
    			}

        	})
        	.show();
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject data) {
        // Show Main View
        addMainView(R.layout.activity_user_personal);

        lytNickname = (RelativeLayout) findViewById(R.id.user_personal_nickname_layout);
        lytSex = (RelativeLayout) findViewById(R.id.user_personal_sex_layout);
        lytPhone = (RelativeLayout) findViewById(R.id.user_personal_phone_layout);
        lytAddress = (RelativeLayout) findViewById(R.id.user_personal_address_layout);
        lytCompany = (RelativeLayout) findViewById(R.id.user_personal_company_layout);
        lytMyAvatar = (RelativeLayout) findViewById(R.id.my_avatar);
        imgUser = (ImageView) findViewById(R.id.user_personal_image_view);
        txtNickname = (TextView) findViewById(R.id.user_personal_nickname_text);
        txtSex = (TextView) findViewById(R.id.user_personal_sex_text);
        txtPhone = (TextView) findViewById(R.id.user_personal_phone_text);
        txtAddress = (TextView) findViewById(R.id.user_personal_address_text);
        txtCompany = (TextView) findViewById(R.id.user_personal_company_text);

        // Settings for Non-tourist user  
        setEditable(lytNickname, R.id.user_personal_nickname_arrow);
        setEditable(lytSex, R.id.user_personal_sex_arrow);
        lytPhone.setOnClickListener(this);
        lytAddress.setOnClickListener(this);
        lytCompany.setOnClickListener(this);
        
        setEditable(lytMyAvatar, null);
        
        try {
        	// The incoming bundle holds the profile as a JSON string under "data". If parsing
        	// fails, plData stays null and the fields stay empty.
        	String strData = JsonUtils.getStr(data, "data");
        	JSONObject jsonData = new JSONObject(strData);
	        plData = new PersonalData(jsonData);
	        txtNickname.setText(plData.getNickname());
	        txtSex.setText(plData.getSexString());
	        txtPhone.setText(plData.getPhone());
	        txtAddress.setText(plData.getAddress());
	        txtCompany.setText(plData.getCompany());
        } catch(Exception e) {
        	e.printStackTrace();
        }

        // Runs even when parsing failed; the fallback setDefaultAvatar then has no effect because
        // plData is null.
        requestAvatar();
        }    
        
    
    /**
     * Asks the server for the avatar URL and hands it to downloadAvatar. Failure, a null reply,
     * result false and a missing "image" object all fall back to the default. When "image" exists
     * but has no "url", nothing is done at all.
     */
    private void requestAvatar() {
    	JSONObject jsonReq = null;
        try {
        	JSONObject jsonEntity = new JSONObject();
        	jsonReq = new JSONObject();
        	jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD);    // 用户获取头像地址
        	jsonReq.put("request_entity", jsonEntity);
        	CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

				@Override
				protected void onFailure(int statusCode, JSONObject rspData) {
					LogUtils.logInfo(LOG_TAG, "requestAvatar failed!");
					setDefaultAvatar();
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject rspData) {
					if(rspData != null) {
						LogUtils.logInfo(LOG_TAG, "requestAvatar successful! json=" + rspData.toString());
						boolean result = JsonUtils.getBoolean(rspData, "result", false);
						if(result) {
							JSONObject jsonImage = JsonUtils.getJson(rspData, "image");
							if(jsonImage != null) {
								String url = JsonUtils.getStr(jsonImage, "url");
								if(url != null) {
									downloadAvatar(url);
								}
							} else {
								setDefaultAvatar();
							}
						} else {
							setDefaultAvatar();
						}
					} else {
						LogUtils.logInfo(LOG_TAG, "requestAvatar successful! json=null!");
						setDefaultAvatar();
					}
				}
        	});
        } catch(Exception e) {
        	e.printStackTrace();
        	setDefaultAvatar();
        }
    }

    /**
     * Sex 0 selects the woman picture and any other value the man picture. It sets the background,
     * so a bitmap already set with setImageBitmap is still drawn over it.
     */
    private void setDefaultAvatar() {
    	if(plData != null) {
	    	if(plData.getSex() == 0) {
	    		imgUser.setBackgroundResource(R.drawable.user_woman);
	    	}else {
	    		imgUser.setBackgroundResource(R.drawable.user_man);
	    	}
    	}
    }

    /**
     * Only the default patient user type can edit. Other users get a non-clickable row, and the
     * arrow image is hidden when an id is given.
     */
    private void setEditable(RelativeLayout infoLayout, Integer arrowImageViewID) {
        if(UserManager.getUserType(this) == UserConstants.USER_TYPE_PATIENT_DEF) {
            infoLayout.setClickable(true);
            infoLayout.setOnClickListener(this);
        } else {
            infoLayout.setClickable(false);
            if(arrowImageViewID != null) {
                ImageView imageView = (ImageView) findViewById(arrowImageViewID);
                if(imageView != null) imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when some activity handles the crop action, external storage is available
     * and the crop has been started. False tells the caller to use the uncropped file.
     */
    private boolean startCropImage(Uri uri) {
    	boolean bRet = false;

    	Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(intent, 0);
        if(activityList.size() > 0) {
            intent.putExtra("crop", "true");
            // Requests a 180x180 square PNG written to mCroppedImagePath rather than returned as
            // intent data.
            intent.putExtra("outputX", 180);
            intent.putExtra("outputY", 180);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", false);
            if(CommonUtils.isExternalStorageAvailable()) {
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCroppedImagePath)));
	            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
	            startActivityForResult(intent, REQUEST_CROP_IMAGE);
	            bRet = true;
            } else {
	            Toast.makeText(this, R.string.external_storage_alert, Toast.LENGTH_LONG).show();
            }
        }

        return bRet;
    }

    /**
     * Decodes in two passes: the first reads only the bounds, without allocating pixels, and the
     * second decodes with the sample size from getFitinScaleFactor. The bitmap is shown at once,
     * before the upload.
     */
    private void updateAvatar(String filePath) {
    	if(filePath != null) {
    		int scaleFactor;
        	BitmapFactory.Options opts = new BitmapFactory.Options();
        	opts.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(filePath, opts);
        	scaleFactor = getFitinScaleFactor(opts.outWidth, opts.outHeight);
        	BitmapFactory.Options optsDecoding = new BitmapFactory.Options();
        	optsDecoding.inSampleSize = scaleFactor;
        	optsDecoding.inJustDecodeBounds = false;
        	Bitmap bitmap = BitmapFactory.decodeFile(filePath, optsDecoding);
        	imgUser.setImageBitmap(bitmap);

        	OutputStream stream = null;
        	try {
        		stream = new FileOutputStream(mScaledImagePath);
    		} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
            if(stream != null){
            	// PNG ignores the quality value. The upload starts only when a bitmap was decoded
            	// and written successfully; otherwise the scaled file is not sent.
            	if(bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)) {
            		uploadAvatar(mScaledImagePath);
            	}
            	try {
            		stream.close();
            	} catch(IOException e) {
            		e.printStackTrace();
            	}
            }
    	}
    }

    /**
     * Sends the local file path under "file-name" with the upload request type. A JSON error skips
     * the request and leaves the temp files in place.
     */
    private void uploadAvatar(String filePath) {
    	JSONObject jsonReq = null;
        try {
        	JSONObject jsonEntity = new JSONObject();
        	jsonEntity.put("file-name", filePath);
        	jsonReq = new JSONObject();
        	jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_UPLOAD);
        	jsonReq.put("request_entity", jsonEntity);
        	CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject rspData) {
					deleteTempImages();
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject rspData) {
					deleteTempImages();
					// Marks that a real avatar now exists, so later sex changes keep it.
					mAvatarUploaded = true;
				}
        	});
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

}
