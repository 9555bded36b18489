package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item of the action bar: a chooser of the activities that take the share intent,
 * the most used first.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String historyFileName = "share_history.xml";
    private Intent shareIntent;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the file where the choices are remembered.
     */
    public void setShareHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
        if (shareIntent != null) {
            ChooserDataModel.get(context, historyFileName).setIntent(shareIntent);
        }
    }

    /**
     * Sets the intent that the chosen activity gets.
     */
    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
        ChooserDataModel.get(context, historyFileName).setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.provider = this;
        view.setDataModel(ChooserDataModel.get(context, historyFileName));
        return view;
    }
}
