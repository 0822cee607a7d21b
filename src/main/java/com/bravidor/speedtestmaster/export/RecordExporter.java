/*
 * Exports every stored speed-test record to a CSV file and hands it to a share chooser.
 * exportRecords starts an asynchronous provider query sorted newest first, and its callback passes
 * the loaded list to writeCsv. writeCsv writes the csvHeaders row, then one row per record to
 * results.csv in the app's files directory, then passes the file to shareFile for a FileProvider
 * share intent. initHeaders must run before an export, or the header line is empty. One shared
 * instance comes from getInstance.
 */
package com.bravidor.speedtestmaster.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.db.DbProvider;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.sync.RecordQueryHandler;
import com.bravidor.speedtestmaster.utils.DateUtil;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordExporter {

    /**
     * Column labels filled by initHeaders, in the same order as the ten values writeCsv writes for
     * each row, so reordering either side needs the other changed to match.
     */
    private List<String> csvHeaders = new ArrayList<>();

    private void writeCsv(final Context context, List<Record> records) {
        BufferedWriter bw = null;
        try {
            final String fileName = "results.csv";
            // FileWriter without append truncates, so each export replaces the previous
            // results.csv.
            File file = new File(context.getFilesDir(), fileName);
            FileWriter fileWriter = new FileWriter(file);
            bw = new BufferedWriter(fileWriter);

            int headerNum = csvHeaders.size();
            // Commas go between labels only, with none after the last: labels A, B, C produce
            // "A,B,C".
            for (int i = 0; i < headerNum; i++) {
                if (i == headerNum - 1) {
                    bw.write(csvHeaders.get(i));
                } else {
                    bw.write(csvHeaders.get(i) + ",");
                }
            }
            bw.newLine();
            // The formatter is taken once per export, while the unit column below asks the unit
            // state again for every row.
            SpeedFormatter formatter = UnitStateFactory.getUnitState().getSpeedFormatter();
            for (int i = 0; i < records.size(); i++) {
                Record record = records.get(i);
                // time
                bw.write(DateUtil.format( "yyyy-MM-dd HH:mm",
                        record.getTime().getTime()).concat(","));
                // network
                bw.write(record.getNetTypeName().concat(","));
                // unit
                bw.write(UnitStateFactory.getUnitState().getUnitName(context).concat(","));
                bw.write(record.getLatency().toString().concat(","));
                // The download speed takes two columns: the formatter's "data" text, or "— —" when
                // the map is null or that entry is empty, followed by the raw stored value.
                Map<String, String> downloadSpeedMap = formatter.formatTrafficForMap(record.getDownloadSpeed());
                if (downloadSpeedMap == null) {
                    bw.write("— —".concat(","));
                } else {
                    String downloadSpeed = downloadSpeedMap.get("data");
                    if(TextUtils.isEmpty(downloadSpeed)){
                        bw.write("— —".concat(","));
                    } else {
                        bw.write(downloadSpeed.concat(","));
                    }
                }
                bw.write(record.getDownloadSpeed().toString().concat(","));
                // A zero or negative upload skips the formatter and writes 0 into both upload
                // columns.
                if (record.getUploadSpeed() > 0) {
                    Map<String, String> uploadSpeedMap = formatter.formatTrafficForMap(record.getUploadSpeed());
                    if (uploadSpeedMap == null) {
                        bw.write("— —".concat(","));
                    } else {
                        String uploadSpeed = uploadSpeedMap.get("data");
                        if(TextUtils.isEmpty(uploadSpeed)){
                            bw.write("— —".concat(","));
                        } else {
                            bw.write(uploadSpeed.concat(","));
                        }
                    }
                    bw.write(record.getUploadSpeed().toString().concat(","));
                } else {
                    bw.write("0,");
                    bw.write("0,");
                }
                bw.write(record.getInternalIp().concat(","));
                // The external IP is the last column, so it is written without a trailing comma
                // before the line break.
                bw.write(record.getExternalIp());
                bw.newLine();
            }
            // The writer is flushed and closed before sharing so the receiving app reads a
            // complete file; the second close in finally then has no effect.
            bw.flush();
            bw.close();
            shareFile(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static RecordExporter getInstance() {
        return ExporterHolder.instance;
    }

    private static class ExporterHolder {

        private static final RecordExporter instance = new RecordExporter();
    }

    /**
     * A null context returns silently. The authority string must match a FileProvider configured
     * to serve this file's directory, or getUriForFile throws and writeCsv's catch swallows it.
     */
    private void shareFile(Context context, final File file) {
        if (context == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(
                context, "com.bravidor.speedtestmaster.fileProvider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/csv");
        // Lets the chosen app open the content URI without holding any storage permission of its
        // own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(
                shareIntent, context.getString(R.string.share)) );
    }

    /**
     * A null context returns before querying. The query uses the application's content resolver,
     * while the given context is captured for header text, the unit name and starting the chooser.
     */
    public void exportRecords(final Context context) {
        if (context == null) {
            return;
        }
        RecordQueryHandler handler = new RecordQueryHandler(
                SpeedTestApplication.getInstance().getContentResolver(), list -> writeCsv(context, list));
        // Token 0 and null projection, selection and arguments load every column of every record.
        handler.startQuery(0, null,
                DbProvider.CONTENT_URI_RECORD, null,
                null, null, "TIME DESC"); // newest first
    }

    /**
     * Clearing first keeps repeated calls from duplicating labels; labels are resolved through the
     * given context, so they follow its language at the time of the call.
     */
    public void initHeaders(Context context) {
        if (context == null) {
            return;
        }
        csvHeaders.clear();
        csvHeaders.add(context.getString(R.string.time));
        csvHeaders.add(context.getString(R.string.network_type));
        csvHeaders.add(context.getString(R.string.unit));
        csvHeaders.add(context.getString(R.string.ping));
        csvHeaders.add(context.getString(R.string.download));
        csvHeaders.add(context.getString(R.string.Downbytes));
        csvHeaders.add(context.getString(R.string.upload));
        csvHeaders.add(context.getString(R.string.Upbytes));
        csvHeaders.add(context.getString(R.string.loc_ip));
        csvHeaders.add(context.getString(R.string.title_ip));
    }
}
