/*
 * Collects written feedback with an optional picture and submits it through MachineApi. Tapping
 * the album image opens a picker with request code OPEN_ALBUM, and onActivityResult uploads the
 * returned cut path through UploadUtil. The first returned key is kept in imgPath and shown in the
 * image view. Tapping send checks the text, posts it together with imgPath, and closes the screen
 * on success.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.utils.UploadUtil;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.PictureUtils;
import com.library.utils.glide.GlideUtil;
import com.library.widget.BGButton;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class SuggestActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.et_suggest)
    EditText mEtSuggest;
    @BindView(R.id.iv_album)
    ImageView mIvAlbum;
    @BindView(R.id.btn_send)
    BGButton mBtnSend;
    /**
     * Request code passed to the picker and matched in onActivityResult to tell its result apart
     * from other results.
     */
    private static final int OPEN_ALBUM = 100;
    /**
     * Stays null until an upload returns keys, so feedback sent without a picture passes null; a
     * later upload overwrites it.
     */
    private String imgPath;
    private MachineApi api = Http.http.createApi(MachineApi.class);

    @Override
    protected int getViewId() {
        return R.layout.activity_suggest;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.suggest));
    }

    @Override
    protected void initListener() {

    }

    private void sendFeedBack() {
        // Blank input shows a message and sends nothing; the text is read again below to build the
        // request.
        if (CheckUtil.isNull(mEtSuggest.getText().toString())){
            showMessage(getString(R.string.message_not_empty));
        }else {
            showLoadingDialog();
            api.sendFeedBack(mEtSuggest.getText().toString(),imgPath)
                    .compose(applySchedulers())
                    .subscribe(new RequestCallBack<EmptyDto>() {
                        @Override
                        public void success(EmptyDto response) {
                            dismissLoadingDialog();
                            showMessage(getString(R.string.succeed));
                            // finish runs only on success, so on failure the typed text stays on
                            // screen and the user can send again.
                            finish();
                        }

                        @Override
                        public void fail(int errCode, String errStr) {
                            dismissLoadingDialog();
                            OfflineUtil.dealOffline(context,errStr,errCode);
                        }
                    });
        }
    }

    @OnClick({R.id.tv_back, R.id.btn_send,R.id.iv_album})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                sendFeedBack();
                break;
            case R.id.iv_album:
                PictureUtils.openAluamOne(context,OPEN_ALBUM);
                break;
            case R.id.tv_back:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled picker or a result for another request code leaves
        // imgPath and the picture unchanged.
        if (resultCode == RESULT_OK && requestCode == OPEN_ALBUM) {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is used, and when it has no cut path nothing is
            // uploaded.
            String cutPath = result.get(0).getCutPath();
            if (cutPath != null) {
                upload(cutPath);
            }
        }
    }

    private void upload(String filePath) {
        UploadUtil.upLoadImg(context, filePath, (List<String> keys) -> {
            // A null key list leaves the earlier imgPath and picture in place. Otherwise the first
            // key is both stored for sending and loaded into the image view.
            if (keys != null) {
                imgPath=keys.get(0);
                GlideUtil.load(keys.get(0), mIvAlbum);
            }
        });
    }
}
