/*
 * Keeps one shared model per history file name that lists the activities resolving a share intent
 * and orders them against past choices. setIntent fills the list from the package manager and
 * hands it, with the history, to the sorter. Each choice or new default appends a weighted record,
 * trims the history, rewrites the XML file, passes both lists to the sorter again and notifies
 * observers. The history is read once, when a model is built. setIntent must come first, since
 * before it the activity list is empty.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that can handle a share intent, ranked by how often and how lately each was
 * chosen. The choices are kept in a history file, one model per file.
 */
final class ChooserDataModel extends DataSetObservable {
    /**
     * When a record pushes the history past this count, the oldest records are dropped.
     */
    private static final int MAX_HISTORY_SIZE = 50;
    /** A chosen default outranks the first activity by this much. */
    private static final float DEFAULT_ACTIVITY_INFLATION = 5.0f;
    /**
     * Process-wide cache keyed by history file name; every lookup and insert holds this map's
     * lock.
     */
    private static final Map<String, ChooserDataModel> models = new HashMap<String, ChooserDataModel>();

    private final Context context;
    private final String historyFileName;
    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();
    private final List<ActivityWeight> history = new ArrayList<ActivityWeight>();
    private final EntriesCallback sorter = new RankingSorter(this, (byte) 0);
    private Intent intent;

    private ChooserDataModel(Context context, String historyFileName) {
        this.context = context.getApplicationContext();
        this.historyFileName = historyFileName;
        readHistory();
    }

    /**
     * Lookup and creation happen under one lock, so concurrent callers with the same file name get
     * the same model.
     */
    static ChooserDataModel get(Context context, String historyFileName) {
        synchronized (models) {
            ChooserDataModel model = models.get(historyFileName);
            // a model of an earlier run of the app is not reused
            if (model == null || model.context != context.getApplicationContext()) {
                model = new ChooserDataModel(context, historyFileName);
                models.put(historyFileName, model);
            }
            return model;
        }
    }

    /**
     * A null intent leaves the list empty, but the sorter still runs and observers are still
     * notified.
     */
    void setIntent(Intent intent) {
        this.intent = intent;
        activities.clear();
        if (intent != null) {
            List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : resolved) {
                activities.add(new WeightedResolveInfo(this, info));
            }
        }
        sorter.onEntriesParsed(activities, history);
        notifyChanged();
    }

    int getActivityCount() {
        return activities.size();
    }

    ResolveInfo getActivity(int index) {
        return activities.get(index).resolveInfo;
    }

    /**
     * Matches by reference, so only objects returned by getActivity are found; any other
     * ResolveInfo gives -1.
     */
    int getActivityIndex(ResolveInfo activity) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The best ranked activity, or null when none handles the intent.
     */
    ResolveInfo getDefaultActivity() {
        return activities.isEmpty() ? null : activities.get(0).resolveInfo;
    }

    /**
     * The share intent aimed at the chosen activity; the choice is remembered.
     */
    Intent chooseActivity(int index) {
        // Without an intent or with an index out of range, nothing is recorded and null is
        // returned.
        if (intent == null || index < 0 || index >= activities.size()) {
            return null;
        }
        ComponentName component = componentOf(activities.get(index));
        // Copying keeps the stored intent without a component, ready for later choices.
        Intent choice = new Intent(intent);
        choice.setComponent(component);
        addHistory(new ActivityWeight(component, System.currentTimeMillis(), 1.0f));
        return choice;
    }

    /**
     * With the first activity weighing 3.0 and the chosen one 1.0, the record weighs 3.0 - 1.0 +
     * 5.0 = 7.0. An empty list or a bad index throws here.
     */
    void setDefaultActivity(int index) {
        WeightedResolveInfo first = activities.get(0);
        WeightedResolveInfo chosen = activities.get(index);
        float weight = first.weight - chosen.weight + DEFAULT_ACTIVITY_INFLATION;
        addHistory(new ActivityWeight(componentOf(chosen), System.currentTimeMillis(), weight));
    }

    private static ComponentName componentOf(WeightedResolveInfo info) {
        ActivityInfo activity = info.resolveInfo.activityInfo;
        return new ComponentName(activity.packageName, activity.name);
    }

    /**
     * Trimming comes before writing, so the file never holds more than MAX_HISTORY_SIZE records.
     */
    private void addHistory(ActivityWeight record) {
        history.add(record);
        // With 51 records, index 0, the earliest added, is removed, leaving 50.
        while (history.size() > MAX_HISTORY_SIZE) {
            history.remove(0);
        }
        writeHistory();
        sorter.onEntriesParsed(activities, history);
        notifyChanged();
    }

    private void readHistory() {
        FileInputStream in = null;
        try {
            in = context.openFileInput(historyFileName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Walks every parser event; only historical-record start tags are used and other
            // elements are skipped.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    ActivityWeight record = new ActivityWeight(XmlUtils.getAttributeValue(parser, "activity"),
                            Long.parseLong(XmlUtils.getAttributeValue(parser, "time")),
                            Float.parseFloat(XmlUtils.getAttributeValue(parser, "weight")));
                    // Records whose component came out null are left out of the history.
                    if (record.component != null) {
                        history.add(record);
                    }
                }
            }
        } catch (IOException e) {
            // no history yet
        } catch (XmlPullParserException e) {
            // A malformed file discards every record read so far, so the model starts with no
            // history instead of a partial one.
            history.clear();
        } catch (NumberFormatException e) {
            history.clear();
        } finally {
            close(in);
        }
    }

    private void writeHistory() {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces the whole file, so each write holds the full current history.
            out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (ActivityWeight record : history) {
                serializer.startTag(null, "historical-record");
                // Written as a flattened component string, the form read back from the activity
                // attribute.
                serializer.attribute(null, "activity", record.component.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            // the history is kept in memory only
        } finally {
            close(out);
        }
    }

    /**
     * Failures on close are ignored; the read or write has already finished or failed.
     */
    private static void close(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
