/*
 * Snapshots the records under the model's lock, then writes them outside the lock to an
 * app-private file that PlayerHolder later parses back.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of a ChooserHistoryModel's records to its history file in the background, one
 * element per record with its activity, time and weight.
 */
final class PersistHistoryTask implements Runnable {
    /**
     * These names are the file format: PlayerHolder reads with the same constants and parses time
     * with Long.parseLong and weight with Float.parseFloat, so they must stay in step.
     */
    static final String RECORDS = "historical-records";
    static final String RECORD = "historical-record";
    static final String ACTIVITY = "activity";
    static final String TIME = "time";
    static final String WEIGHT = "weight";

    private final ChooserHistoryModel model;

    PersistHistoryTask(ChooserHistoryModel model, byte marker) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.lock) {
            // The copy lets other threads change the history during the slow write, and the loop
            // never iterates a list being modified.
            records = new ArrayList(model.historyRecords);
        }
        // Without MODE_APPEND the file is replaced whole each time, and try-with-resources closes
        // it even when serializing throws.
        try (FileOutputStream out = model.context.openFileOutput(model.historyFile, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, RECORDS);
            for (Object o : records) {
                ActivityTimeWeight record = (ActivityTimeWeight) o;
                serializer.startTag(null, RECORD);
                serializer.attribute(null, ACTIVITY, record.component.flattenToString());
                serializer.attribute(null, TIME, String.valueOf(record.time));
                serializer.attribute(null, WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, RECORD);
            }
            serializer.endTag(null, RECORDS);
            serializer.endDocument();
        } catch (Exception e) {
            // The history stays in memory; the next change writes it again.
        }
    }
}
