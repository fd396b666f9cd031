// Stand-in for the AWS Kinesis recorder (aws-android-sdk-kinesis); there is no Kinesis service here.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Stand-in: saves each record as a file in the folder it is given, one subfolder per stream.
 * There is no Kinesis endpoint to send them to, so submitAllRecords keeps them and says so.
 */
public class KinesisRecorder {
    private final File mDirectory;
    private final Regions mRegion;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        mDirectory = directory;
        mRegion = region;
    }

    public synchronized void saveRecord(String data, String streamName) {
        File streamDir = new File(mDirectory, streamName);
        streamDir.mkdirs();
        File record = new File(streamDir, System.currentTimeMillis() + "-" + countRecords(streamDir) + ".rec");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(record);
            out.write(data.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            throw new AmazonClientException("Could not save record to " + record, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized void submitAllRecords() {
        int count = 0;
        File[] streams = mDirectory.listFiles();
        if (streams != null) {
            for (File streamDir : streams) {
                count += countRecords(streamDir);
            }
        }
        // Always throws and keeps the records on disk; the library sends saved records to Kinesis
        // and deletes them once accepted.
        throw new AmazonClientException("No Kinesis endpoint for " + mRegion + " (stand-in); "
                + count + " records kept in " + mDirectory);
    }

    private static int countRecords(File streamDir) {
        String[] names = streamDir.list();
        return names == null ? 0 : names.length;
    }
}
