/*
 * Shows a subscription dialog offering a monthly and a yearly option; each tap dismisses the
 * dialog and posts SubscribeMonthEvent or SubscribeYearEvent on the default EventBus, leaving the
 * purchase to whichever code subscribes to that event. The root inflated in onCreateView is stored
 * in mView and reused in onViewCreated to find both controls and attach their click listeners.
 * onStart then clears the dialog window's background. Neither event carries data; the event's type
 * alone tells subscribers which plan was picked.
 */
package com.telmetia.celebritycam.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.telmetia.celebritycam.R;
import com.telmetia.celebritycam.subscription.event.SubscribeMonthEvent;
import com.telmetia.celebritycam.subscription.event.SubscribeYearEvent;
import com.telmetia.celebritycam.utils.FastClickUtil;

import org.greenrobot.eventbus.EventBus;

public class SubscribeDialogFragment extends DialogFragment {

    private View mView;
    private AppCompatTextView mSubscribeMonthButton;
    private AppCompatButton mSubscribeYearButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_susbcribe_dialog, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The month option is a text view and the year option a button, but both are wired the
        // same way.
        mSubscribeMonthButton = mView.findViewById(R.id.subscribe_contine_with_month_view);
        mSubscribeYearButton = mView.findViewById(R.id.subscribe_contine_with_year_view);


        mSubscribeYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated quick taps are filtered by FastClickUtil, so only a tap that passes its
                // check dismisses and posts.
                if (FastClickUtil.INSTANCE.isNotFastClick()){
                    dismiss();
                    EventBus.getDefault().post(new SubscribeYearEvent());
                }
            }
        });

        mSubscribeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickUtil.INSTANCE.isNotFastClick()){
                    dismiss();
                    EventBus.getDefault().post(new SubscribeMonthEvent());
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window has to exist before its background can be
        // changed.
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
    }
}
