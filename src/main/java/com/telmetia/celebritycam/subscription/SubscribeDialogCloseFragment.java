/*
 * Shows a dialog with a year-subscription button and a close icon; a tap on either dismisses the
 * dialog and posts an event on the default EventBus (SubscribeYearEvent or SubscribeCloseEvent),
 * so the code that subscribes to those events acts on the choice, not this fragment. onCreateView
 * inflates the layout and keeps its root in mView, onViewCreated finds the two controls in that
 * root and wires their listeners, and onStart makes the dialog window's background transparent.
 */
package com.telmetia.celebritycam.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telmetia.celebritycam.R;
import com.telmetia.celebritycam.subscription.event.SubscribeCloseEvent;
import com.telmetia.celebritycam.subscription.event.SubscribeYearEvent;
import com.telmetia.celebritycam.utils.FastClickUtil;

import org.greenrobot.eventbus.EventBus;

public class SubscribeDialogCloseFragment extends DialogFragment {

    private View mView;
    private ImageView mCloseDialog;
    private RelativeLayout mSubscribeYearButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_susbcribe_close_dialog, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mView is the root returned by onCreateView, the same view passed in here, so the lookups
        // see the inflated layout.
        mCloseDialog = mView.findViewById(R.id.iv_close_sub_dialog);
        mSubscribeYearButton = mView.findViewById(R.id.subscribe_try_btn);

        mSubscribeYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap acts only when FastClickUtil's check passes; dismiss is requested before
                // the event is posted.
                if (FastClickUtil.INSTANCE.isNotFastClick()){
                    dismiss();
                    EventBus.getDefault().post(new SubscribeYearEvent());
                }
            }
        });

        mCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickUtil.INSTANCE.isNotFastClick()){
                    dismiss();
                    EventBus.getDefault().post(new SubscribeCloseEvent());
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart; the transparent drawable replaces the dialog's default
        // background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
    }
}
