/*
 * Opens the app's SQLite database through OrmLite, creates one table per model class when the
 * database file is first built, and hands out typed DAOs for those models. The base helper calls
 * onCreate only when the file does not exist yet, and onUpgrade when the stored version is lower
 * than the one given here. Each DAO getter builds its DAO on first request and keeps it in a
 * field, so later calls on the same helper instance return that same object. Errors during table
 * creation or DAO lookup are logged or printed and never reach callers.
 */
package it.dortevio.mobile.plast18.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import it.dortevio.mobile.plast18.models.beacon.Action;
import it.dortevio.mobile.plast18.models.beacon.Beacon;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.CategoryResponse;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.category.MatchMakingNote;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.models.matchmaking.DateTime;
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;
import it.dortevio.mobile.plast18.models.matchmaking.MeetingEnd;
import it.dortevio.mobile.plast18.models.matchmaking.MeetingStart;
import it.dortevio.mobile.plast18.models.matchmaking.user.Infouser;
import it.dortevio.mobile.plast18.models.visit.ExtraNote;
import it.dortevio.mobile.plast18.models.visit.Note;
import it.dortevio.mobile.plast18.models.visit.Photo;
import it.dortevio.mobile.plast18.models.visit.Ticket;

import java.sql.SQLException;

//Classe di gestione del database
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name handed to the Android open helper, which keeps it in the app's private database
     * directory, so every table created in onCreate lives in this single file.
     */
    private static final String DATABASE_NAME="micamfavorite.sqlite";
    /**
     * Compared with the version stored inside the file: if the stored one is lower, the base
     * helper calls onUpgrade instead of onCreate.
     */
    private static final int DATABASE_VERSION=2;

    //Elenco dei DAO
    private Dao<Exibitor,String> exibitorDao = null;
    /**
     * Each DAO field starts null and is filled by its getter on first use, so a null seen after a
     * getter call means the lookup failed.
     */
    private Dao<Note,String> noteDao = null;
    private Dao<Photo,String> photoDao = null;
    private Dao<Ticket,String> ticketDao = null;
    private Dao<Event,String> eventDao = null;
    private Dao<Document,String> documentDao = null;
    private Dao<CategoryResponse,String> categoryResponseDao = null;
    private Dao<Category,String> categoryDao = null;

    //DAO MatchMaking
    private Dao<Infouser, Integer> infoUserDao = null;
    /**
     * Infouser, MeetingStart, MeetingEnd and DateTime use Integer keys, while Meeting and
     * ExtraNote use String keys, so id lookups must pass the matching type.
     */
    private Dao<MeetingStart, Integer> meetingStartDao = null;
    private Dao<MeetingEnd, Integer> meetingEndDao = null;
    private Dao<DateTime, Integer> datTimedDao = null;
    private Dao<Meeting, String> meetingDao = null;

    private Dao<ExtraNote, String> extraNoteDao = null;

    //DAO Beacon
    private Dao<Beacon, Integer> beaconDao = null;
    /**
     * Integer key type matches the generated int id declared in Action.
     */
    private Dao<Action, Integer> actionDao = null;

    private Dao<MatchMakingNote, Integer> matchMakingNoteDao = null;


    /**
     * The null factory argument makes SQLite use its default cursor factory.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        // All tables are created inside one try, in the listed order. If any createTable throws,
        // the classes after it get no table. The exception is only printed, so the helper still
        // opens, and later queries against the missing tables fail.
        try {
            TableUtils.createTable(connectionSource, Exibitor.class);
            TableUtils.createTable(connectionSource, Document.class);
            TableUtils.createTable(connectionSource, Note.class);
            TableUtils.createTable(connectionSource, Photo.class);
            TableUtils.createTable(connectionSource, Ticket.class);
            TableUtils.createTable(connectionSource, Event.class);
            TableUtils.createTable(connectionSource, CategoryResponse.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Infouser.class);
            TableUtils.createTable(connectionSource, MeetingStart.class);
            TableUtils.createTable(connectionSource, MeetingEnd.class);
            TableUtils.createTable(connectionSource, DateTime.class);
            TableUtils.createTable(connectionSource, Meeting.class);
            TableUtils.createTable(connectionSource, ExtraNote.class);
            TableUtils.createTable(connectionSource, Beacon.class);
            TableUtils.createTable(connectionSource, Action.class);
            TableUtils.createTable(connectionSource, MatchMakingNote.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the stored version as i and DATABASE_VERSION as i1. The body is empty, so moving a
     * device from version 1 to 2 applies no schema change and existing tables keep their current
     * columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }

    /**
     * Lazily builds the Exibitor DAO and caches it in the field. On SQLException the field stays
     * null, so this call returns null and the next call tries again. Every getter below follows
     * this same pattern with its own field and log message.
     */
    public Dao<Exibitor, String> getExibitorDao() {
        if(exibitorDao ==null) {
            try {
                exibitorDao = getDao(Exibitor.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getExibitorDao", e);
            }
        }
        return exibitorDao;
    }

    public Dao<Document, String> getDocumentDao() {
        if(documentDao ==null) {
            try {
                documentDao = getDao(Document.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getDocumentDao", e);
            }
        }
        return documentDao;
    }

    public Dao<Note, String> getNoteDao() {
        if(noteDao ==null) {
            try {
                noteDao = getDao(Note.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getNoteDao", e);
            }
        }
        return noteDao;
    }

    /**
     * Callers should check for null here as with the other getters, because a failed lookup is
     * only logged.
     */
    public Dao<Photo, String> getPhotoDao() {
        if(photoDao == null) {
            try {
                photoDao = getDao(Photo.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getPhotoDao", e);
            }
        }
        return photoDao;
    }

    public Dao<Ticket, String> getTicketDao() {
        if(ticketDao ==null) {
            try {
                ticketDao = getDao(Ticket.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getTicketDao", e);
            }
        }
        return ticketDao;
    }

    public Dao<Event, String> getEventDao() {
        if(eventDao ==null) {
            try {
                eventDao = getDao(Event.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getEventDao", e);
            }
        }
        return eventDao;
    }

    /**
     * CategoryResponse and Category each get their own DAO and table, even though they share the
     * category model package.
     */
    public Dao<CategoryResponse, String> getCategoryResponseDao() {
        if(categoryResponseDao ==null) {
            try {
                categoryResponseDao = getDao(CategoryResponse.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getCategoryResponseDao", e);
            }
        }
        return categoryResponseDao;
    }

    public Dao<Category, String> getCategoryDao() {
        if(categoryDao ==null) {
            try {
                categoryDao = getDao(Category.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getCategoryDao", e);
            }
        }
        return categoryDao;
    }

    //MatchMaking DAO


    public Dao<Infouser, Integer> getInfoUserDao() {
        // First of the matchmaking getters; all of them cache per helper instance, so two helper
        // instances each build their own DAO.
        if(infoUserDao == null) {
            try {
                infoUserDao = getDao(Infouser.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getInfoUserDao", e);
            }
        }
        return infoUserDao;
    }

    public Dao<MeetingStart, Integer> getMeetingStartDao() {
        if(meetingStartDao == null) {
            try {
                meetingStartDao = getDao(MeetingStart.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getMeetingStartDao", e);
            }
        }
        return meetingStartDao;
    }

    public Dao<MeetingEnd, Integer> getMeetingEndDao() {
        if(meetingEndDao == null) {
            try {
                meetingEndDao = getDao(MeetingEnd.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getMeetingEndDao", e);
            }
        }
        return meetingEndDao;
    }

    /**
     * Stores its result in the field datTimedDao, whose name differs from this getter's name.
     */
    public Dao<DateTime, Integer> getDateTimeDao() {
        if(datTimedDao == null) {
            try {
                datTimedDao = getDao(DateTime.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getDateTimeDao", e);
            }
        }
        return datTimedDao;
    }

    public Dao<Meeting, String> getMeetingDao() {
        if(meetingDao == null) {
            try {
                meetingDao = getDao(Meeting.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getMeetingDao", e);
            }
        }
        return meetingDao;
    }

    /**
     * The ExtraNote DAO is String-keyed, like the visit Note DAO above it.
     */
    public Dao<ExtraNote, String> getExtraNoteDao() {
        if(extraNoteDao == null) {
            try {
                extraNoteDao = getDao(ExtraNote.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getExtraNoteDao", e);
            }
        }
        return extraNoteDao;
    }

    /**
     * Beacon DAO, keyed by Integer like the Action DAO that follows.
     */
    public Dao<Beacon, Integer> getBeaconDao() {
        if(beaconDao == null) {
            try {
                beaconDao = getDao(Beacon.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getBeaconDao", e);
            }
        }
        return beaconDao;
    }

    public Dao<Action, Integer> getActionDao() {
        if(actionDao == null) {
            try {
                actionDao = getDao(Action.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getActionDao", e);
            }
        }
        return actionDao;
    }

    /**
     * Last lazy getter; the error message names the method so that a null DAO can be traced back
     * through the log.
     */
    public Dao<MatchMakingNote, Integer> getMatchMakingNoteDao() {
        if(matchMakingNoteDao == null) {
            try {
                matchMakingNoteDao = getDao(MatchMakingNote.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "exception on getMatchMakingNoteDao", e);
            }
        }
        return matchMakingNoteDao;
    }

}
