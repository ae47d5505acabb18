/*
 * Shows a chat history in a RecyclerView, one row per ConversationDto. Each row layout holds both
 * a sent bubble and a received bubble, and onBindViewHolder hides the side the message type does
 * not use. A row carries either a voice clip with its duration or a meme picture, chosen by
 * matching the message text against memesTitle. Avatars come from values stored in Hawk under
 * "avatar" and "FRIAVATAR". Tapping a voice bubble sets ConversationActivity.isReady and passes
 * the message text and that bubble's icon view to a playback helper. The list is kept as passed,
 * not copied, so later changes to it appear on the next bind.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.ConversationDto;
import com.melbelia.kinshipmachine.ui.home.ConversationActivity;
import com.melbelia.kinshipmachine.utils.ViewVoiceIconUtil;
import com.melbelia.kinshipmachine.utils.ViewVoiceLeftUtil;
import com.library.utils.CheckUtil;
import com.library.utils.glide.GlideUtil;
import com.orhanobut.hawk.Hawk;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ConversationDto> mData;

    private Context mContext;
    private LinearLayout.LayoutParams params;
    private onVoiceClick mClick;

    @BindView(R.id.btn_send)
    TextView btnSend;
    @BindView(R.id.iv_receive_avatar)
    ImageView ivReceiveAvatar;
    @BindView(R.id.iv_send_avatar)
    ImageView ivSendAvatar;
    @BindView(R.id.receive_btn)
    TextView receiveBtn;
    @BindView(R.id.receive_ll)
    RelativeLayout receiveLl;
    @BindView(R.id.receive_ly)
    LinearLayout receiveLy;
    @BindView(R.id.receive_theme)
    GifImageView receiveTheme;
    @BindView(R.id.send_ll)
    RelativeLayout sendLl;
    @BindView(R.id.send_ly)
    LinearLayout sendLy;
    @BindView(R.id.send_theme)
    GifImageView sendTheme;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.voice_left)
    ImageView voiceLeft;
    @BindView(R.id.voice_right)
    ImageView voiceRight;

    public void setOnVoiceClickListener(onVoiceClick clickListener) {
        this.mClick = clickListener;
    }

    /**
     * memes and memesTitle are parallel arrays of equal length: a message whose text equals
     * memesTitle[i] is drawn with memes[i]. For example, the text "5" matches index 2 and picks
     * R.drawable.huaixiao.
     */
    private int[] memes = new int[]{R.drawable.fadai, R.drawable.haixiu, R.drawable.huaixiao, R.drawable.huaji, R.drawable.kuqi, R.drawable.qinqin, R.drawable.shengqi, R.drawable.songhua, R.drawable.touxiao, R.drawable.weixiao, R.drawable.yihuo, R.drawable.ziya};
    private String[] memesTitle = {"2", "3", "5", "4", "6", "7", "8", "9", "10", "11", "12", "1"};

    public ConversationAdapter(Context context, List<ConversationDto> data) {
        super();
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent so that it gets its layout params, with
        // attachToRoot false because RecyclerView attaches the view itself. viewType is ignored,
        // so every row uses item_conversation.
        return new ConversationAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder myHolder = (ViewHolder) holder;
        // A position outside mData throws IndexOutOfBoundsException. Positions stay in range only
        // while getItemCount matches the list.
        final ConversationDto dto = mData.get(position);
        // Rows are recycled, so each case sets the visibility of both sides. A message type
        // matching neither case leaves the row's views exactly as they were last bound.
        switch (dto.getMessageType()) {
            case Send://发送消息，该条记录以用户自己的头像和昵称显示
                myHolder.receiveLy.setVisibility(View.GONE);
                myHolder.sendLy.setVisibility(View.VISIBLE);
                myHolder.tvTime.setText(dto.getTime());
                GlideUtil.load(Hawk.get("avatar"), myHolder.ivSendAvatar);
                // Type 102 shows the voice bubble with its duration and icon and hides the meme
                // image, and type 103 does the reverse. Any other type leaves both views as a
                // recycled row had them.
                if (dto.getType() == 102) {
                    myHolder.sendTheme.setVisibility(View.GONE);
                    myHolder.sendLl.setVisibility(View.VISIBLE);
                    // The duration label is set only when CheckUtil reports a non-null duration, and
                    // cleared otherwise, so a reused row shows no earlier row's duration or icon.
                    if (!CheckUtil.isNull(dto.getDuration())) {
                        myHolder.btnSend.setText(dto.getDuration() + "s");
                    } else {
                        myHolder.btnSend.setText("");
                    }
                    myHolder.voiceRight.setBackgroundResource(R.drawable.right_ic_03);
                } else if (dto.getType() == 103) {
                    myHolder.sendLl.setVisibility(View.GONE);
                    myHolder.sendTheme.setVisibility(View.VISIBLE);
                    // The loop does not stop at its first match, but the titles are distinct, so
                    // at most one index matches. If none matches, sendTheme keeps whatever image
                    // it showed before.
                    for (int i = 0; i < memesTitle.length; i++)
                        if (dto.getMessage().toString().equals(memesTitle[i])) {
                            myHolder.sendTheme.setImageResource(memes[i]);
                        }
                }

                break;
            case Receive://收到消息，该条记录以对方的头像和昵称显示

                myHolder.tvTime.setText(dto.getTime());

                myHolder.sendLy.setVisibility(View.GONE);
                myHolder.receiveLy.setVisibility(View.VISIBLE);
                // The received side reads the other party's avatar URL from Hawk. It turns off
                // Glide's disk cache, so the image is not served from disk.
                String url = Hawk.get("FRIAVATAR");
                Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).into(myHolder.ivReceiveAvatar);
                if (dto.getType() == 102) {
                    myHolder.receiveTheme.setVisibility(View.GONE);
                    myHolder.receiveLl.setVisibility(View.VISIBLE);
                    if (!CheckUtil.isNull(dto.getDuration())) {
                        myHolder.receiveBtn.setText(dto.getDuration() + "s");
                    } else {
                        myHolder.receiveBtn.setText("");
                    }
                    myHolder.voiceLeft.setBackgroundResource(R.drawable.left_ic_03);
                } else if (dto.getType() == 103) {
                    myHolder.receiveLl.setVisibility(View.GONE);
                    myHolder.receiveTheme.setVisibility(View.VISIBLE);

                    // This uses the same matching as the sent side: text "1" matches the last
                    // index and shows R.drawable.ziya, and unmatched text leaves receiveTheme
                    // unchanged.
                    for (int i = 0; i < memesTitle.length; i++)
                        if (dto.getMessage().toString().equals(memesTitle[i])) {
                            myHolder.receiveTheme.setImageResource(memes[i]);
                        }
                }

                break;
        }
        // Both listeners are set on every bind, whatever the side or type. Each captures this
        // position's dto, so a recycled row plays the message it now shows, and the message text
        // is what goes to the player.
        myHolder.sendLl.setOnClickListener(view -> {
            ConversationActivity.isReady = true;
            ViewVoiceIconUtil.playAudio(dto.getMessage().toString(), myHolder.voiceRight);
        });
        myHolder.receiveLl.setOnClickListener(view -> {
            ConversationActivity.isReady = true;
            ViewVoiceLeftUtil.playAudio(dto.getMessage().toString(), myHolder.voiceLeft);
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows.
        return mData != null ? mData.size() : 0;
    }

    /**
     * The class is static, so holders keep no reference to the adapter. ButterKnife.bind in the
     * constructor fills every field below through the matching binding class, which fails if any
     * id is absent from the row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.receive_theme)
        GifImageView receiveTheme;
        @BindView(R.id.receive_btn)
        TextView receiveBtn;
        @BindView(R.id.iv_receive_avatar)
        ImageView ivReceiveAvatar;
        @BindView(R.id.receive_ll)
        RelativeLayout receiveLl;
        @BindView(R.id.receive_ly)
        LinearLayout receiveLy;
        @BindView(R.id.btn_send)
        TextView btnSend;
        @BindView(R.id.voice_right)
        ImageView voiceRight;
        @BindView(R.id.send_ll)
        RelativeLayout sendLl;
        @BindView(R.id.send_theme)
        GifImageView sendTheme;
        @BindView(R.id.iv_send_avatar)
        ImageView ivSendAvatar;
        @BindView(R.id.send_ly)
        LinearLayout sendLy;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.voice_left)
        ImageView voiceLeft;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    /**
     * This is the callback type stored by setOnVoiceClickListener; onVoice receives an id string.
     */
    public interface onVoiceClick {
        void onVoice(String id);
    }
}
