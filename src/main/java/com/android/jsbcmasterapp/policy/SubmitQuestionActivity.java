/*
 * Lets the user write a question with a title, a body and up to three pictures, then posts it to
 * the server. Tapping submit checks both texts, shows one progress dialog and starts a chain: each
 * picked picture is compressed with Luban, the compressed files are uploaded one after another,
 * and the question is posted only after the last url arrives. Pictures are picked through
 * MultiImageSelector after a runtime read-storage permission check, and the picks replace the
 * contents of mSelectPath, the list the PhotoAdapter was built with. A reply of code 200 sends a
 * local broadcast and closes the screen.
 */
package com.android.jsbcmasterapp.policy;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.BaseApplication;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.listener.OnHttpUpLoadQiNiuListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.model.home.HomBiz;
import com.android.jsbcmasterapp.model.me.MeBiz;
import com.android.jsbcmasterapp.policy.adapter.PhotoAdapter;
import com.android.jsbcmasterapp.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SubmitQuestionActivity extends BaseCompatActivity implements PhotoAdapter.AddOnclickListener {

    private ImageView iv_back;
    private EditText et_title, et_content;
    private TextView tv_submit;
    private RecyclerView images_recycle;

    private ArrayList<String> mSelectPath = new ArrayList<>();  //添加多张图片
    private int maxNum = 3; //最大图片选择数

    private PhotoAdapter photoAdapter;
    private static final int REQUEST_IMAGE = 2;     //选择图片的请求码

    /**
     * Uploaded picture urls in upload order, sent with the question; emptied at the start of every
     * submit attempt.
     */
    private ArrayList<String> urlArrayList = new ArrayList<>();
    private String title, content;
    private LinearLayout ll_tips;
    /**
     * Sent with the question as isShow; starts at 1 and flips between 1 and 0 on each tap of
     * image_state.
     */
    private int isShow = 1;

    private ImageView image_state;

    //压缩后的图片路径
    private ArrayList<String> compressUrlList = new ArrayList<>();
    private String mtoken = ""; //七牛token
    private String mdomainName = ""; //七牛域名
    /**
     * How many upload results have arrived in the current chain; also the index into
     * compressUrlList of the next file to upload.
     */
    private int count = 0;
    /**
     * One dialog for the whole submit chain; the failure paths and the server reply dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getContentViews() {
        return Res.getLayoutID("activity_submit_question");
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(Res.getWidgetID("iv_back"));
        et_title = (EditText) findViewById(Res.getWidgetID("et_title"));
        et_content = (EditText) findViewById(Res.getWidgetID("et_content"));
        tv_submit = (TextView) findViewById(Res.getWidgetID("tv_submit"));
        images_recycle = (RecyclerView) findViewById(Res.getWidgetID("images_recycle"));
        ll_tips = (LinearLayout) findViewById(Res.getWidgetID("ll_tips"));

        image_state = (ImageView) findViewById(Res.getWidgetID("image_state"));

        ViewGroup.LayoutParams layoutParams = images_recycle.getLayoutParams();
        // Integer math multiplies before dividing, so a width of 1080 gives 1080 * 2 / 3 = 720 for
        // the picture grid.
        layoutParams.width = BaseApplication.width * 2 / 3;
        images_recycle.setLayoutParams(layoutParams);
    }

    @Override
    protected void initListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });

        image_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap shows the "on" icon and sets isShow to 0; the next tap shows "off"
                // and sets it back to 1.
                if (isShow == 1) {
                    image_state.setImageResource(Res.getMipMapID("on"));
                    isShow = 0;
                } else {
                    image_state.setImageResource(Res.getMipMapID("off"));
                    isShow = 1;
                }
            }
        });
    }

    private void check() {
        // Both texts are trimmed, so input of only spaces counts as empty and is rejected below.
        title = et_title.getText().toString().trim();
        content = et_content.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            ToastUtils.showLong(SubmitQuestionActivity.this, "请输入标题");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showLong(SubmitQuestionActivity.this, "请输入内容");
            return;
        }

        // The dialog appears only after both checks pass and stays up through compression and
        // uploads.
        progressDialog = ProgressDialog.show(this, null, getString(Res.getStringID("on_upload")));
        compressImags();
    }

    private void compressImags() {
        // Both lists are reset so a retry after a failure does not append to urls or files from
        // the earlier attempt.
        urlArrayList.clear();
        compressUrlList.clear();

        // With no pictures picked, the question is posted at once with an empty url list.
        if (mSelectPath == null || mSelectPath.isEmpty()) {
            submit();
            return;
        }

        for (int i = 0; i < mSelectPath.size(); i++) {
            File file = new File(mSelectPath.get(i));

            // Each picture gets its own Luban task, and compressUrlList receives paths in the
            // order their onSuccess callbacks arrive.
            Luban.with(this)
                    .load(file)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            String path = file.getAbsolutePath();
                            compressUrlList.add(path);

                            // Uploading starts only when the number of compressed files equals the
                            // number of picks; with 3 picks, the third onSuccess starts the upload
                            // of index 0.
                            if (compressUrlList.size() == mSelectPath.size()) {
                                count = 0;
                                uploadImage(compressUrlList.get(0));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The dialog is dismissed and a toast shown, but the form is kept, so
                            // tapping submit starts the whole chain again.
                            progressDialog.dismiss();
                            ToastUtils.showToast(SubmitQuestionActivity.this, getString(Res.getStringID("imgs_uoload_error")));
                        }
                    }).launch();//启动压缩
        }
    }

    private void uploadImage(String compPath) {
        // Uploads a single file; the next upload is started from inside this callback, so files go
        // up strictly one at a time.
        MeBiz.getInstance().upLoadImageQiNiu(SubmitQuestionActivity.this, 1, compPath, mtoken, mdomainName, "", new OnHttpUpLoadQiNiuListener<String>() {
            @Override
            public void onProgress(double percent) {
            }

            @Override
            public void onResult(int requestCode, String key, String token, String domainName, String picUrl, String description) {
                // With 3 files: result 1 makes count 1 and uploads index 1, result 2 uploads index
                // 2, and result 3 brings urlArrayList to 3 and triggers submit().
                count++;
                // A failed upload has no url; the form stays, as after a failed compression.
                if (description == null) {
                    progressDialog.dismiss();
                    ToastUtils.showToast(SubmitQuestionActivity.this, getString(Res.getStringID("imgs_uoload_error")));
                    return;
                }
                // The description value, not picUrl, is what gets stored as the picture url.
                urlArrayList.add(description);

                if (urlArrayList.size() == mSelectPath.size()) {
                    progressDialog.dismiss();
                    submit();
                } else if (urlArrayList.size() < mSelectPath.size()) {
                    // The token and domain returned by this upload are reused for the next one.
                    mtoken = token;
                    mdomainName = domainName;
                    uploadImage(compressUrlList.get(count));
                }
            }
        });
    }

    private void submit() {
        String username = "";
        String phone = "";
        // Without a user info bean, name and phone are sent as empty strings.
        if (MyApplication.userInfoBean != null) {
            username = MyApplication.userInfoBean.userName;
            phone = MyApplication.userInfoBean.phone;
        }
        HomBiz.getInstance().submitQuestion(this, title, content, urlArrayList, username, phone, isShow, new OnHttpRequestListener<BaseBean>() {
            @Override
            public void onResult(int code, String tips, BaseBean data) {
                progressDialog.dismiss();
                // Only code 200 broadcasts and closes; any other code just removes the dialog and
                // leaves the form filled in.
                if (code == 200) {
                    LocalBroadcastManager.getInstance(SubmitQuestionActivity.this.getApplicationContext()).sendBroadcast(new Intent("com.android.jsbcmasterapp.localbroadcast_action").putExtra("action", 109));
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // onActivityResult refills this same mSelectPath object in place and calls
        // notifyDataSetChanged instead of building a new adapter.
        photoAdapter = new PhotoAdapter(this, mSelectPath, maxNum);
        photoAdapter.addOnclickListener = this;
        images_recycle.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                //禁止RecyclerView 滑动
                return false;
            }
        });
        images_recycle.setAdapter(photoAdapter);
    }

    @Override
    public void addImage() {
        pickImage();
    }

    private void pickImage() {
        // On API 16 and up, a missing READ_EXTERNAL_STORAGE permission is requested first; once it
        // is granted, onRequestPermissionsResult calls pickImage again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(SubmitQuestionActivity.this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(permission.READ_EXTERNAL_STORAGE, getString(Res.getStringID("mis_permission_rationale")), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.count(maxNum);
            selector.multi();
            // Passing the current picks preselects them, so the selector returns the whole new
            // set, capped at maxNum (3) by count().
            selector.origin(mSelectPath);
            selector.start(SubmitQuestionActivity.this, REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            ArrayList<String> path = null;
            if (data != null){
                path = data.getStringArrayListExtra("select_result");
            }
            // The returned list replaces the old picks instead of being added to them; a missing
            // extra leaves no picks at all.
            mSelectPath.clear();
            if (path != null) {
                mSelectPath.addAll(path);
            }
            photoAdapter.notifyDataSetChanged();
            // The tips row is hidden after any confirmed pick, even an empty one.
            ll_tips.setVisibility(View.GONE);
        }
    }

    //************************************************* 运行时权限 *******************************************************
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When a rationale should be shown, the dialog's OK button sends the request and Cancel
        // only closes it; otherwise the request goes out at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(SubmitQuestionActivity.this, permission)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(SubmitQuestionActivity.this);
            builder.setTitle(Res.getStringID("mis_permission_dialog_title"))
                    .setMessage(rationale)
                    .setPositiveButton(Res.getStringID("mis_permission_dialog_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SubmitQuestionActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(Res.getStringID("mis_permission_dialog_cancel"), null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            // A denial or an empty result does nothing, so the selector does not open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //************************************************* 运行时权限 *******************************************************
}
