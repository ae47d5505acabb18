/*
 * Shows the user's own QR code. On start it requests the code data from the person-centre API,
 * encodes the phone number it returns with QRCodeUtil and puts the resulting bitmap in the image
 * view. The loading dialog covers the request and is dismissed on both success and failure.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.PersonCenterApi;
import com.melbelia.kinshipmachine.dto.CodeDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.utils.QRCodeUtil;
import com.google.zxing.WriterException;
import com.library.activity.BaseActivity;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.LogUtil;

public class CodeActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_code)
    ImageView mIvCode;

    @Override
    protected int getViewId() {
        return R.layout.activity_code;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        mTvContent.setText(context.getResources().getString(R.string.my_code));
        myQRCode();
    }

    private void myQRCode() {
        showLoadingDialog();
        Http.http.createApi(PersonCenterApi.class)
                .myQRCode()
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<CodeDto>() {
                    @Override
                    public void success(CodeDto response) {
                        dismissLoadingDialog();
                        // A null response leaves the image empty and shows no message.
                        if (response != null) {
                            try {
                                // Only the phone number from the response is encoded. If encoding
                                // throws a WriterException, the stack trace is printed and the
                                // image view keeps whatever it had before.
                                Bitmap bitmap =QRCodeUtil.Create2DCode(response.getPhone());
                                LogUtil.e("phone",response.getPhone());
                                mIvCode.setImageBitmap(bitmap);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        // Server or network errors are handed to OfflineUtil with the error code
                        // and text.
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    @Override
    protected void initListener() {

    }


    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        // Tapping back on the screen behaves like the system back button.
        onBackPressed();
    }
}
