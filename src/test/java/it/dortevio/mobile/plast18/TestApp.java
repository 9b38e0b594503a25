package it.dortevio.mobile.plast18;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;

import it.dortevio.mobile.plast18.database.SQLiteDatabase;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import server.FairServer;

/** Robolectric takes this in place of App: each test's app starts from a clean state with the stand-in fair server up. */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // reset returns the server's data to its initial state for this test.
        FairServer.start();
        FairServer.reset();
        // The database is closed before its file is deleted, so the next open creates a fresh
        // file.
        SQLiteDatabase.getInstance(this).close(); // the catalogue lives at an absolute path that outlives a test
        new File("/data/data/it.dortevio.mobile.plast18/databases/micamvents.sqlite").delete();
        DatabaseManager.instance = null; // the saved-items database of this test's own app directory
        ValueAnimator.clearAllAnimations(); // nineoldandroids keeps an earlier test's running animations in static lists
        // App's own start-up runs only after every reset, so it sees the clean state.
        super.onCreate();
        // the host has no native libraries for Fresco's default memory chunks and transcoder: their Java forms instead
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
    }

    /** A later start of the installed app: App.onCreate again, keeping its preferences and the server's state. */
    public void restart() {
        // Skips the server reset, database deletion and Fresco set-up done in onCreate.
        super.onCreate();
    }
}
