/*
 * Shows one grid of pictures chosen by the type argument, and lets the user attach either a short
 * voice clip or a text note to a picture and send it to the server. Tapping a picture opens a
 * selection popup. The popup's text path calls buryEgg directly. Its voice path records audio,
 * uploads the file through uploadFile, and then calls buryEgg with the returned media URL. The
 * picture name and the clip length pass between these steps in the eggName and duration fields, so
 * voiceStart has to run before the recording stops and the upload finishes.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.widget.GridView;

import butterknife.BindView;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.api.MineApi;
import com.melbelia.kinshipmachine.dialog.EggSelectDialogFragment;
import com.melbelia.kinshipmachine.dialog.RecordAudioAnimDialog;
import com.melbelia.kinshipmachine.dto.MediaUploadDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.EggsAdapter;
import com.melbelia.kinshipmachine.utils.AudioRecoderUtils;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseFragment;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EggsFragment extends BaseFragment {
    @BindView(R.id.grid_view)
    GridView mGridView;

    private List<Integer> mData = new ArrayList<>();
    private EggsAdapter mAdapter;
    private AudioRecoderUtils mAudioRecoderUtils;
    private RecordAudioAnimDialog recordAudioAnimDialog;
    private MachineApi api = Http.http.createApi(MachineApi.class);
    private MineApi mineApi = Http.http.createApi(MineApi.class);
    private String[] eggNames;
    private String rawUrl;
    /**
     * Whole seconds of the latest recording, updated while recording and again on stop. Integer
     * division drops the remainder, so 10999 ms counts as 10.
     */
    private long duration;
    /**
     * Set by voiceStart and read when the upload succeeds, so the clip is filed under the picture
     * that was tapped when recording began.
     */
    private String eggName;
    private EggSelectDialogFragment dialogFragment;

    /**
     * Builds a fragment for one grid. The type is stored in the arguments and read back in init.
     */
    public static EggsFragment getFragment(int type) {
        EggsFragment fragment = new EggsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_eggs;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Expects the fragment to come from getFragment, which puts the type in its arguments.
        int type = getArguments().getInt("type");
        mAudioRecoderUtils = new AudioRecoderUtils();
        recordAudioAnimDialog = new RecordAudioAnimDialog(context);
        mData.clear();
        // mData and eggNames are parallel: eggNames[i] names the image at position i. The counts
        // are 6, 10 and 3. Any other type leaves the grid empty and eggNames null.
        switch (type) {
            case 0:
                mData.add(R.drawable.chimamaxiang);
                mData.add(R.drawable.duanlian);
                mData.add(R.drawable.geixinxin);
                mData.add(R.drawable.guilian);
                mData.add(R.drawable.huahaoyueyuan);
                mData.add(R.drawable.xiuxi);
                eggNames = new String[]{"吃麻麻香", "锻炼", "给心心", "鬼脸", "花好月圆", "休息"};
                break;
            case 1:
                mData.add(R.drawable.dongzhi);
                mData.add(R.drawable.duanwu);
                mData.add(R.drawable.fuqinjie);
                mData.add(R.drawable.guoqing);
                mData.add(R.drawable.muqinjie);
                mData.add(R.drawable.xinnian);
                mData.add(R.drawable.yuandan);
                mData.add(R.drawable.yuanxiao);
                mData.add(R.drawable.zhongqiu);
                mData.add(R.drawable.chongyang);
                eggNames = new String[]{"冬至", "端午", "父亲节", "国庆", "母亲节", "新年", "元旦", "元宵", "中秋", "重阳"};
                break;
            case 2:
                mData.add(R.drawable.fu);
                mData.add(R.drawable.shou);
                mData.add(R.drawable.changshoumian);
                eggNames = new String[]{"福", "寿", "长寿面"};
                break;
        }
        mAdapter = new EggsAdapter(context, mData);
        mGridView.setAdapter(mAdapter);
    }


    @Override
    protected void initListener() {
        mAdapter.setOnEggsClickListener((id, position) -> {


            // Only one popup is open at a time. A previous popup that is still showing is
            // dismissed before a new one replaces the field, and buryEgg later dismisses whichever
            // popup the field holds.
            if (dialogFragment != null) {
                if (dialogFragment.isShowing()) {
                    dialogFragment.dismiss();
                }
            }
            dialogFragment = new EggSelectDialogFragment(context);
            dialogFragment.showWindow(mGridView);
            dialogFragment.setOnEggClickListener(new EggSelectDialogFragment.EggSelectClicked() {
                @Override
                public void voiceStart() {
                    // Captures the tapped picture's name now, because the upload that uses it
                    // finishes later.
                    eggName = eggNames[position];
                    recordAudioAnimDialog.showRecordingDialog();//打开对话框
                    recordAudioAnimDialog.startCount(10); //开始计数，10秒
                    mAudioRecoderUtils.startRecord();//开始录音
                }

                @Override
                public void voiceClick() {
                    recordAudioAnimDialog.dismissDialog();//关闭提示框
                    mAudioRecoderUtils.stopRecord();//结束录音
                }

                @Override
                public void voiceCancel() {
                    recordAudioAnimDialog.dismissDialog();//关闭对话框
                    mAudioRecoderUtils.cancelRecord();//取消录音
                }

                @Override
                public void sendClick(String text) {
                    // Text path: type 1 sends the name and the note, with no upload.
                    buryEgg("", eggNames[position], text, "", 1);
                }
            });
        });

        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(String path, double db, long time) {
                duration = time / 1000;
                LogUtil.e("3333", duration);
            }

            @Override
            public void onStop(String audioPath, long time) {
                duration = time / 1000;
                LogUtil.e("3333", duration);
                LogUtil.e("2222", "audioPath" + audioPath);
                // A clip longer than 10 whole seconds is discarded and its file deleted. For
                // example, 10.9 s becomes 10 and is kept, while 11 s is rejected. Otherwise a
                // non-empty path is uploaded.
                if (duration > 10) {
                    showMessage(getString(R.string.voice_max_10));
                    File file = new File(audioPath);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    if (!CheckUtil.isNull(audioPath))
                        uploadFile(audioPath);
                }
            }
        });
    }

    /**
     * Sends the file as a multipart part named media. On success the returned URL and the current
     * duration go to buryEgg as a voice entry. A null response ends the chain without a message,
     * and a failure goes to OfflineUtil.
     */
    public void uploadFile(String filePath) {
        context.showLoadingDialog();
        File file = new File(filePath);

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", file.getName(), requestFile);

        mineApi.mediaUpload(body).compose(applySchedulers())
                .subscribe(new RequestCallBack<MediaUploadDto>() {
                    @Override
                    public void success(MediaUploadDto response) {
                        context.dismissLoadingDialog();
                        if (response != null) {
                            rawUrl = response.getMediaUrl();
                            buryEgg(rawUrl, eggName, "", String.valueOf(duration), 0);
                        }
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        context.dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    /**
     * type chooses the request body: 0 adds rawUrl and duration, 1 adds remark, and eggName is
     * always sent. Any other type sends only the name.
     */
    private void buryEgg(String rawUrl, String eggName, String remark, String duration, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("eggName", eggName);
        switch (type) {
            case 0:
                map.put("rawUrl", rawUrl);
                map.put("duration", duration);
                break;
            case 1:
                map.put("remark", remark);
                break;
        }
        context.showLoadingDialog();
        api.buryEggs(map).compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        context.dismissLoadingDialog();
                        // Closes the popup held in dialogFragment at the moment the request
                        // finishes.
                        dialogFragment.dismiss();
                        showMessage(getString(R.string.add_successfully));
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        context.dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }
}
