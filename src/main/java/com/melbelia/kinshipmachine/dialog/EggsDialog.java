/*
 * Shows an image dialog in the Dialog style that outside taps cannot close. The choose button
 * reports to the listener set with setOnSelectedListener, and the close icon dismisses the dialog.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.library.utils.CheckUtil;

import pl.droidsonroids.gif.GifImageView;

public class EggsDialog extends Dialog {
    @BindView(R.id.iv_eggs)
    GifImageView mIvEggs;
    private onEggSelected selected;

    public EggsDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_eggs);
        ButterKnife.bind(this);
    }

    public void setId(Integer id) {
        // An id that CheckUtil treats as null leaves the layout's image in place.
        if (CheckUtil.isNull(id)) return;
        mIvEggs.setImageResource(id);
    }

    @OnClick({R.id.btn_choose, R.id.iv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_choose:
                // Choosing does not dismiss the dialog. The listener must be set first, because it
                // is called without a check.
                selected.selected();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    public void setOnSelectedListener(onEggSelected onSelectedListener) {
        selected = onSelectedListener;
    }

    public interface onEggSelected {
        void selected();
    }
}
