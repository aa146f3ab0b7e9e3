package com.telmetia.celebritycam.subscription;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmetia.celebritycam.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Same endless auto-scrolling banner, but each item shows a SubscribeC title instead of an image.
 */
public class SplashCRecyclerViewBanner extends RecyclerView {

    private BannerAdapter mBannerAdapter;
    private int WHAT_AUTO_PLAY = 1000;
    private int AUTO_PLAY_DURATION = 80;
    private int mScrollStep = 2;
    private boolean isPlaying;

    /**
     * The handler posts on the main looper so scrollBy runs on the UI thread. Every message
     * re-posts itself, so the loop ends only when the view is detached; isPlaying only decides
     * whether this tick scrolls.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_AUTO_PLAY){
                if (isPlaying){
                    // At an 80 ms interval that is about 25 px per second.
                    scrollBy(mScrollStep, 0);
                }
                mHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, AUTO_PLAY_DURATION);
            }
        }
    };

    public SplashCRecyclerViewBanner(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SplashCRecyclerViewBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplashCRecyclerViewBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager(manager);

        mBannerAdapter = new BannerAdapter();
        setAdapter(mBannerAdapter);
        setHasFixedSize(true);
    }

    public void setList(List<SubscribeC> list){
        mBannerAdapter.setList(list);
        mBannerAdapter.notifyDataSetChanged();
        // Auto-scroll begins as soon as a list is supplied.
        startPlay();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView ivIcon;
        TextView tvVipTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.subscribe_item_image_view);
            tvVipTitle = itemView.findViewById(R.id.tv_vip_title);
        }
    }

    class BannerAdapter extends Adapter<ViewHolder>{

        private List<SubscribeC> mList = new ArrayList<>();

        public BannerAdapter(){

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcribe_item_c, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!mList.isEmpty()){
                // The position wraps onto the list. For example, with 4 titles, position 9 shows
                // title 1.
                int index = position % mList.size();
                holder.tvVipTitle.setText(mList.get(index).getTitle());
            }
        }

        public void setList(List<SubscribeC> list) {
            // The list reference is kept as is, so callers refresh through setList, which notifies
            // the adapter.
            this.mList = list;
        }

        // Practically endless so the banner can keep scrolling through the list in a loop
        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }
    }

    private synchronized void startPlay(){
        // A loop already running is replaced, so a new list never adds a second loop.
        mHandler.removeMessages(WHAT_AUTO_PLAY);
        mHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, AUTO_PLAY_DURATION);
        isPlaying = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A banner attached again picks its loop up again.
        if (isPlaying) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The loop ends with the view's time on screen, so it holds neither the view nor its
        // activity once they are gone.
        mHandler.removeMessages(WHAT_AUTO_PLAY);
        super.onDetachedFromWindow();
    }

    public void onResume(){
        isPlaying = true;
    }

    public void onPause(){
        // This pauses only the scrolling. The handler keeps ticking.
        isPlaying = false;
    }

}
