package com.telmetia.celebritycam.subscription;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmetia.celebritycam.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal banner that scrolls itself slowly and shows the given list repeated without end.
 */
public class RecyclerViewBanner extends RecyclerView {

    private BannerAdapter mBannerAdapter;
    private int WHAT_AUTO_PLAY = 1000;
    private int AUTO_PLAY_DURATION = 80;
    private int mScrollStep = 2;
    private boolean isPlaying;

    /**
     * The handler runs on the main looper, so scrollBy always touches the view on the UI thread.
     * Each message posts the next one, so once started the loop keeps ticking until the view is
     * detached; pausing only skips the scroll.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_AUTO_PLAY){
                if (isPlaying){
                    // 2 px every 80 ms is about 25 px per second.
                    scrollBy(mScrollStep, 0);
                }
                mHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, AUTO_PLAY_DURATION);
            }
        }
    };

    public RecyclerViewBanner(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RecyclerViewBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecyclerViewBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    public void setList(List<Subscribe> list){
        mBannerAdapter.setList(list);
        mBannerAdapter.notifyDataSetChanged();
        // Scrolling starts as soon as data arrives.
        startPlay();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView ivIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.subscribe_item_image_view);
        }
    }

    class BannerAdapter extends Adapter<ViewHolder>{

        private List<Subscribe> mList = new ArrayList<>();

        public BannerAdapter(){

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcribe_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!mList.isEmpty()){
                // The position wraps onto the list. For example, with 3 items, position 7 shows
                // item 1.
                int index = position % mList.size();
                Uri uri = Uri.parse("res://" + holder.itemView.getContext().getPackageName() + "/" + mList.get(index).getImageResId());
                holder.ivIcon.setImageURI(uri);
            }
        }

        public void setList(List<Subscribe> list) {
            // The caller's list is stored as is, not copied, so a change must be followed by
            // notifyDataSetChanged, as setList above does.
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

    /**
     * This only stops the scrolling. Queued messages keep being posted.
     */
    public void onPause(){
        isPlaying = false;
    }

}
