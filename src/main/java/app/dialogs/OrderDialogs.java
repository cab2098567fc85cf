/*
 * Lists road event types from a string array resource and reports the picked one at the order's
 * coordinates through GpsSettings. The request runs on the io scheduler, its result returns on the
 * main thread where the listener is told, and failures go to LoggingProvider's logError.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import logging.LoggingProvider;

import models.OrderInfo;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

import settings.GpsSettings;

/**
 * Reports a road event at a point of the map: the user picks what happened there.
 */
public class OrderDialogs extends DialogFragmentBase {

    /** Told once the event is reported, so the map shows it. */
    public interface OrderDialogsListener {
        void onOrderStateUpdated();
    }

    private OrderDialogsListener listener;
    private OrderInfo orderInfo;

    public void setListener(OrderDialogsListener listener) {
        this.listener = listener;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] types = getResources().getStringArray(R.array.road_event_types);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.road_event_report_title)
                .setItems(types, (dialog, which) -> report(types[which]))
                .setNegativeButton(R.string.app_cancel, null)
                .create();
    }

    private void report(String type) {
        // With no order info, or info that is not valid, nothing is sent and no listener is told.
        if (orderInfo == null || !orderInfo.isValid()) {
            return;
        }
        // The listener is captured at the time of the tap, so the result reaches it even if
        // setListener is called again before the request ends. The listener is told only on
        // success.
        OrderDialogsListener reportListener = listener;
        GpsSettings.getInstance().addRoadEvent(type, orderInfo.getLatitude(), orderInfo.getLongitude())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> {
                    if (reportListener != null) {
                        reportListener.onOrderStateUpdated();
                    }
                }, LoggingProvider.getInstance()::logError);
    }
}
