package com.Garvalix.Maher.Al.Mueaqly;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file of a ChooserHistoryModel in the background, replaces its records with
 * the stored ones and re-sorts the activities on the model's handler. A missing or unreadable
 * file leaves the history as it is.
 */
final class PlayerHolder implements Runnable {
    private final ChooserHistoryModel model;

    PlayerHolder(ChooserHistoryModel model, byte marker) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records = new ArrayList();
        try (FileInputStream in = model.context.openFileInput(model.historyFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && PersistHistoryTask.RECORD.equals(parser.getName())) {
                    records.add(new ActivityTimeWeight(parser.getAttributeValue(null, PersistHistoryTask.ACTIVITY),
                            Long.parseLong(parser.getAttributeValue(null, PersistHistoryTask.TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, PersistHistoryTask.WEIGHT))));
                }
            }
        } catch (Exception e) {
            return;
        }
        synchronized (model.lock) {
            model.historyRecords.clear();
            model.historyRecords.addAll(records);
            model.pruneHistory();
        }
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                model.sortActivities();
            }
        });
    }
}
