/*
 * Wraps an ORMLite DatabaseHelper in a process-wide singleton and gives each stored model its own
 * set of create, lookup, update and delete methods. Each data method gets its DAO through
 * getHelper(), builds a query, update or delete on named columns, and catches SQLException by
 * printing the stack trace, so failures show up only as a 0 count or a null result. Exhibitors,
 * notes, photos, tickets, events and documents share a sync cycle: a row is created, found by
 * appid, listed while its sync column is 0, and then stamped with a bid and sync 1 by the matching
 * ...ByAppId update. init must run before getInstance is used, because the helper it builds is
 * what every call goes through.
 */
package it.dortevio.mobile.plast18.manager;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.UpdateBuilder;

import it.dortevio.mobile.plast18.models.beacon.Action;
import it.dortevio.mobile.plast18.models.beacon.Beacon;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.CategoryResponse;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.category.MatchMakingNote;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;
import it.dortevio.mobile.plast18.models.matchmaking.user.Infouser;
import it.dortevio.mobile.plast18.models.visit.ExtraNote;
import it.dortevio.mobile.plast18.models.visit.Note;
import it.dortevio.mobile.plast18.models.visit.Photo;
import it.dortevio.mobile.plast18.models.visit.Ticket;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class DatabaseManager {

    /**
     * The shared instance, assigned only inside init; it stays null until init has run, so
     * getInstance returns null before then.
     */
    static public DatabaseManager instance;

    /**
     * Creates the instance on the first call only; later calls keep the first instance and ignore
     * the Context they pass.
     */
    static public void init(Context ctx){
        if (null == instance){
            instance = new DatabaseManager(ctx);
        }
    }

    /**
     * Returns whatever init stored, with no creation of its own.
     */
    static public DatabaseManager getInstance(){
        return instance;
    }

    /**
     * Source of every DAO used below; each data method reaches it through getHelper() rather than
     * reading the field directly.
     */
    public DatabaseHelper helper;

    /**
     * Each manager builds its own DatabaseHelper, so a manager made directly with new does not
     * share the singleton's helper.
     */
    public DatabaseManager(Context ctx){
        helper = new DatabaseHelper(ctx);
    }

    public DatabaseHelper getHelper(){
        return helper;
    }

    //Exibitor
    public int addExibitor(Exibitor object){
        // Inserts only when no row with the same id exists. It returns the count from create (1 on
        // insert), and 0 both when the row already exists and when the insert fails, so callers
        // cannot tell those two cases apart.
        int i=0;
        try {
            // Duplicate check. If the lookup itself fails it returns null, and the insert is still
            // attempted.
            Exibitor exibitor = getExibitorById(object.getId());
            if (exibitor==null) {
                i = getHelper().getExibitorDao().create(object);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Writes every field of the object to the row with the same key. It returns the number of rows
     * changed, which is 0 when nothing matched or the update failed.
     */
    public int updateExibitor(Exibitor object){
        int i = 0;
        try {
            i = getHelper().getExibitorDao().update(object);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Sets bid to id and sync to 1 on every row whose appid equals idEvent, and returns the number
     * changed. For example, two rows with appid "A" give 2. Once sync is 1 these rows no longer
     * appear in getAllExibitorNotSync, which selects sync 0.
     */
    public int updateExibitorByAppId(String idEvent,String id){
        int i = 0;
        try {
            UpdateBuilder<Exibitor, String> updateBuilder = getHelper().getExibitorDao().updateBuilder();
            updateBuilder.where().eq("appid", idEvent);
            updateBuilder.updateColumnValue("bid", id);
            updateBuilder.updateColumnValue("sync", 1);
            i = updateBuilder.update();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Returns the first row whose id matches and whose from column equals 3. It returns null when
     * nothing matches or the query fails.
     */
    public Exibitor getExibitorByFrom1(String id){
        try {
            List<Exibitor>ob = getHelper().getExibitorDao().queryBuilder().where().eq("id", "" + id).and().eq("from", 3).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same lookup as getExibitorByFrom1, but requires from to equal 2.
     */
    public Exibitor getExibitorByFrom2(String id){
        try {
            List<Exibitor>ob = getHelper().getExibitorDao().queryBuilder().where().eq("id", "" + id).and().eq("from", 2).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prepending "" turns a null id into the text "null", so the query always gets a non-null
     * string. Only the first match is returned, and the rest are ignored.
     */
    public Exibitor getExibitorById(String id){
        try {
            List<Exibitor>ob = getHelper().getExibitorDao().queryBuilder().where().eq("id", "" + id).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches on appid instead of id and returns the first hit, or null.
     */
    public Exibitor getExibitorByAppId(String idEvent){
        try {
            List<Exibitor>ob = getHelper().getExibitorDao().queryBuilder().where().eq("appid", "" + idEvent).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every row with this id and returns how many were deleted. The result is 0 when none
     * matched or the delete failed.
     */
    public int deleteExibitor(String id){
        int i=0;
        try {
            DeleteBuilder<Exibitor, String> deleteBuilder = getHelper().getExibitorDao().deleteBuilder();
            deleteBuilder.where().eq("id", "" + id);
            PreparedDelete<Exibitor> prepareQery = deleteBuilder.prepare();
            i= getHelper().getExibitorDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Removes every row whose appid matches and returns the count deleted.
     */
    public int deleteExibitorByAppId(String idEvent){
        int i=0;
        try {
            DeleteBuilder<Exibitor, String> deleteBuilder = getHelper().getExibitorDao().deleteBuilder();
            deleteBuilder.where().eq("appid", "" + idEvent);
            PreparedDelete<Exibitor> prepareQery = deleteBuilder.prepare();
            i= getHelper().getExibitorDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }
    public int deleteExibitor1(String id){
        int i=0;
        try {
            DeleteBuilder<Exibitor, String> deleteBuilder = getHelper().getExibitorDao().deleteBuilder();
            deleteBuilder.where().eq("id", id+" AND dateTime=agenda");
            PreparedDelete<Exibitor> prepareQery = deleteBuilder.prepare();
            i= getHelper().getExibitorDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Lists rows by dateTime ascending and leaves out those whose from is 1. With rows whose from
     * is 1, 2 and 3, only the 2 and 3 rows come back. A failed query gives null, not an empty
     * list.
     */
    public List<Exibitor> getAllExibitor() {
        List<Exibitor> list = null;
        try {
            list = getHelper().getExibitorDao().queryBuilder().orderBy("dateTime",true).where().not().eq("from", 1).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Rows still waiting to be stamped by updateExibitorByAppId, meaning those with sync equal to
     * "0".
     */
    public List<Exibitor> getAllExibitorNotSync() {
        List<Exibitor> list = null;
        try {
            list = getHelper().getExibitorDao().queryBuilder().where().eq("sync","0").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Every row, including those with from equal to 1, ordered by from ascending and not by
     * dateTime.
     */
    public List<Exibitor> getAllExibitorProgram() {
        List<Exibitor> list = null;
        try {
            list = getHelper().getExibitorDao().queryBuilder().orderBy("from",true).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    // Note
    public int addNote(Note object){
        // Inserts with no lookup first, unlike addExibitor. It returns 1 on insert and 0 when
        // create fails.
        int i=0;
        try {
            i = getHelper().getNoteDao().create(object);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Writes the whole note back by its key and returns the rows changed.
     */
    public int updateNote(Note object){
        int i =0;
        try{
            i = getHelper().getNoteDao().update(object);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Same stamping as updateExibitorByAppId: rows with this appid get bid set to id and sync set
     * to 1, which takes them out of getAllNoteNotSync.
     */
    public int updateNoteByAppId(String idEvent,String id){
        int i = 0;
        try {
            UpdateBuilder<Note, String> updateBuilder = getHelper().getNoteDao().updateBuilder();
            updateBuilder.where().eq("appid", idEvent);
            updateBuilder.updateColumnValue("bid", id);
            updateBuilder.updateColumnValue("sync", 1);
            i= updateBuilder.update();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Matches the bid column, the value written by updateNoteByAppId, rather than appid. Use
     * deleteNoteByAppId to delete by appid.
     */
    public int deleteNote(String id){
        int i=0;
        try {
            DeleteBuilder<Note, String> deleteBuilder = getHelper().getNoteDao().deleteBuilder();
            deleteBuilder.where().eq("bid", "" + id);
            PreparedDelete<Note> prepareQery = deleteBuilder.prepare();
            i=getHelper().getNoteDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Deletes every note with this appid and returns the count.
     */
    public int deleteNoteByAppId(String idEvent){
        int i=0;
        try {
            DeleteBuilder<Note, String> deleteBuilder = getHelper().getNoteDao().deleteBuilder();
            deleteBuilder.where().eq("appid", "" + idEvent);
            PreparedDelete<Note> prepareQery = deleteBuilder.prepare();
            i=getHelper().getNoteDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Ticket counterpart of deleteNote, matching bid and returning the number of rows removed.
     */
    public int deleteTicket(String id){
        int i=0;
        try {
            DeleteBuilder<Ticket,String> deleteBuilder = getHelper().getTicketDao().deleteBuilder();
            deleteBuilder.where().eq("bid", "" + id);
            PreparedDelete<Ticket> prepareQery = deleteBuilder.prepare();
            i = getHelper().getTicketDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Deletes tickets by appid, mirroring deleteNoteByAppId.
     */
    public int deleteTicketByAppId(String idEvent){
        int i=0;
        try {
            DeleteBuilder<Ticket,String> deleteBuilder = getHelper().getTicketDao().deleteBuilder();
            deleteBuilder.where().eq("appid", "" + idEvent);
            PreparedDelete<Ticket> prepareQery = deleteBuilder.prepare();
            i = getHelper().getTicketDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Photo counterpart of deleteNote, matching bid.
     */
    public int deletePhoto(String id){
        int i=0;
        try {
            DeleteBuilder<Photo, String> deleteBuilder = getHelper().getPhotoDao().deleteBuilder();
            deleteBuilder.where().eq("bid", "" + id);
            PreparedDelete<Photo> prepareQery = deleteBuilder.prepare();
            i = getHelper().getPhotoDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Deletes photos by appid and returns the count.
     */
    public int deletePhotoByAppId(String idEvent){
        int i=0;
        try {
            DeleteBuilder<Photo, String> deleteBuilder = getHelper().getPhotoDao().deleteBuilder();
            deleteBuilder.where().eq("appid", "" + idEvent);
            PreparedDelete<Photo> prepareQery = deleteBuilder.prepare();
            i = getHelper().getPhotoDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * All notes by dateTime ascending. deleteAllVisit deletes exactly this list.
     */
    public List<Note> getAllNote() {
        List<Note> list = null;
        try {
            list = getHelper().getNoteDao().queryBuilder().orderBy("dateTime",true).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Notes not yet stamped by updateNoteByAppId, meaning those with sync 0.
     */
    public List<Note> getAllNoteNotSync() {
        List<Note> list = null;
        try {
            list = getHelper().getNoteDao().queryBuilder().where().eq("sync",0).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * First note with this appid, or null when none exists or the query fails.
     */
    public Note getNote(String idEvent){
        try {
            List<Note> ob = getHelper().getNoteDao().queryBuilder().where().eq("appid", "" + idEvent).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //Photo

    public int addPhoto(Photo object){
        // Inserts the photo with no existence check. It returns 1 on insert and 0 on failure.
        int i=0;
        try {
            i = getHelper().getPhotoDao().create(object);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * All photos by dateTime ascending. This is also the set that deleteAllVisit removes.
     */
    public List<Photo> getAllPhoto() {
        List<Photo> list = null;
        try {
            list = getHelper().getPhotoDao().queryBuilder().orderBy("dateTime",true).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Photos whose sync is still "0", meaning not yet stamped by updatePhotoByAppId.
     */
    public List<Photo> getAllPhotoNotSync() {
        List<Photo> list = null;
        try {
            list = getHelper().getPhotoDao().queryBuilder().where().eq("sync","0").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * First photo with this appid, or null.
     */
    public Photo getPhoto(String idEvent){
        try {
            List<Photo> ob = getHelper().getPhotoDao().queryBuilder().where().eq("appid", "" + idEvent).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the whole photo by its key and returns the rows changed.
     */
    public int updatePhoto(Photo object){
        int i =0;
        try{
            i = getHelper().getPhotoDao().update(object);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Stamps every photo with this appid with bid set to id and sync set to 1, and returns how
     * many changed.
     */
    public int updatePhotoByAppId(String idEvent,String id){
        int i = 0;
        try {
            UpdateBuilder<Photo, String> updateBuilder = getHelper().getPhotoDao().updateBuilder();
            updateBuilder.where().eq("appid", idEvent);
            updateBuilder.updateColumnValue("bid", id);
            updateBuilder.updateColumnValue("sync",1);
            i= updateBuilder.update();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }


    //Ticket

    public int addTicket(Ticket object){
        // Inserts the ticket with no lookup first. It returns 1 on insert and 0 on failure.
        int i=0;
        try {
            i = getHelper().getTicketDao().create(object);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * All tickets by dateTime ascending. deleteAllVisit also deletes this list.
     */
    public List<Ticket> getAllTicket() {
        List<Ticket> list = null;
        try {
            list = getHelper().getTicketDao().queryBuilder().orderBy("dateTime",true).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Tickets with sync "0", the ones updateTicketByAppId has not yet stamped.
     */
    public List<Ticket> getAllTicketNotSync() {
        List<Ticket> list = null;
        try {
            list = getHelper().getTicketDao().queryBuilder().where().eq("sync","0").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * First ticket with this appid, or null.
     */
    public Ticket getTicket(String idEvent){
        try {
            List<Ticket> ob = getHelper().getTicketDao().queryBuilder().where().eq("appid", "" + idEvent).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the whole ticket by its key and returns the rows changed.
     */
    public int updateTicket(Ticket object){
        int i =0;
        try{
            i = getHelper().getTicketDao().update(object);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Stamps tickets matching appid with bid and sync 1, which removes them from
     * getAllTicketNotSync.
     */
    public int updateTicketByAppId(String idEvent,String id){
        int i = 0;
        try {
            UpdateBuilder<Ticket, String> updateBuilder = getHelper().getTicketDao().updateBuilder();
            updateBuilder.where().eq("appid", idEvent);
            updateBuilder.updateColumnValue("bid", id);
            updateBuilder.updateColumnValue("sync",1);
            i= updateBuilder.update();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    //Event

    public int addEvent(Event object){
        // Inserts the event with no existence check and returns create's count.
        int i=0;
        try {
            i= getHelper().getEventDao().create(object);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Full update by key, returning the number of rows changed.
     */
    public int updateEvent(Event object){
        int i =0;
        try{
            i= getHelper().getEventDao().update(object);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Stamps events whose appid matches with bid set to id and sync set to 1, and returns the
     * count.
     */
    public int updateEventByAppId(String idEvent,String id){
        int i = 0;
        try {
            UpdateBuilder<Event, String> updateBuilder = getHelper().getEventDao().updateBuilder();
            updateBuilder.where().eq("appid", idEvent);
            updateBuilder.updateColumnValue("bid", id);
            updateBuilder.updateColumnValue("sync",1);
            i=updateBuilder.update();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Looks up the stored row by the argument's id and returns that stored copy, not the argument.
     * The event must not be null: getId runs inside the try, but only SQLException is caught, so a
     * NullPointerException reaches the caller.
     */
    public Event getEvent(Event event){
        try {
            List<Event> ob = getHelper().getEventDao().queryBuilder().where().eq("id", "" + event.getId()).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * First event with this appid, or null.
     */
    public Event getEventByAppId(String idEvent){
        try {
            List<Event> ob = getHelper().getEventDao().queryBuilder().where().eq("appid", "" + idEvent).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes events whose id matches and returns the count.
     */
    public int deleteEvent(String id){
        int i=0;
        try {
            DeleteBuilder<Event, String> deleteBuilder = getHelper().getEventDao().deleteBuilder();
            deleteBuilder.where().eq("id", "" + id);
            PreparedDelete<Event> prepareQery = deleteBuilder.prepare();
            i=getHelper().getEventDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    public int deleteEventByAppId(String idEvent){
        int i=0;
        try {
            DeleteBuilder<Event, String> deleteBuilder = getHelper().getEventDao().deleteBuilder();
            deleteBuilder.where().eq("id", "" + idEvent);
            PreparedDelete<Event> prepareQery = deleteBuilder.prepare();
            i=getHelper().getEventDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Every event in the order the DAO returns them, with no sort. deleteAllVisit deletes this
     * list.
     */
    public List<Event> getAllEvent() {
        List<Event> list = null;
        try {
            list = getHelper().getEventDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Events whose sync is "0".
     */
    public List<Event> getAllEventNotSync() {
        List<Event> list = null;
        try {
            list = getHelper().getEventDao().queryBuilder().where().eq("sync","0").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    //Document

    public int addDocument(Document object){
        // Inserts the document unconditionally and returns 1 on success, 0 on failure.
        int i=0;
        try {
            i= getHelper().getDocumentDao().create(object);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Finds the stored document with the argument's id. Like getEvent, a null argument throws
     * instead of returning null.
     */
    public Document getDocument(Document document){
        try {
            List<Document> ob = getHelper().getDocumentDao().queryBuilder().where().eq("id", "" + document.getId()).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * First document with this appid, or null.
     */
    public Document getDocumentByAppId(String idEvent){
        try {
            List<Document> ob = getHelper().getDocumentDao().queryBuilder().where().eq("appid", "" + idEvent).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Full update by key, returning the rows changed.
     */
    public int updateDocument(Document object){
        int i =0;
        try{
            i=getHelper().getDocumentDao().update(object);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Stamps documents matching appid with bid set to id and sync set to 1.
     */
    public int updateDocumentByAppId(String idEvent,String id){
        int i = 0;
        try {
            UpdateBuilder<Document, String> updateBuilder = getHelper().getDocumentDao().updateBuilder();
            updateBuilder.where().eq("appid", idEvent);
            updateBuilder.updateColumnValue("bid", id);
            updateBuilder.updateColumnValue("sync",1);
            i=updateBuilder.update();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Only the argument's id is used, so its other fields have no effect on which rows go.
     */
    public int deleteDocument(Document document){
        int i=0;
        try {
            DeleteBuilder<Document, String> deleteBuilder = getHelper().getDocumentDao().deleteBuilder();
            deleteBuilder.where().eq("id", "" + document.getId());
            PreparedDelete<Document> prepareQery = deleteBuilder.prepare();
            i=getHelper().getDocumentDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Deletes documents by appid and returns the count.
     */
    public int deleteDocumentByAppId(String idEvent){
        int i=0;
        try {
            DeleteBuilder<Document, String> deleteBuilder = getHelper().getDocumentDao().deleteBuilder();
            deleteBuilder.where().eq("appid", "" + idEvent);
            PreparedDelete<Document> prepareQery = deleteBuilder.prepare();
            i=getHelper().getDocumentDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * All documents by dateTime ascending. deleteAllVisit also deletes this list.
     */
    public List<Document> getAllDocument() {
        List<Document> list = null;
        try {
            list = getHelper().getDocumentDao().queryBuilder().orderBy("dateTime",true).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Documents with sync "0".
     */
    public List<Document> getAllDocumentNotSync() {
        List<Document> list = null;
        try {
            list = getHelper().getDocumentDao().queryBuilder().where().eq("sync","0").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    //CategoryResponse

    public int addCategoryResponse(CategoryResponse object){
        // Inserts the response with no lookup. A key clash fails inside create and returns 0.
        int i=0;
        try{
            i= getHelper().getCategoryResponseDao().create(object);
        }catch (java.sql.SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Returns the stored response with the argument's id, or null.
     */
    public CategoryResponse getCategoryResponse(CategoryResponse object){
        try {
            List<CategoryResponse> ob = getHelper().getCategoryResponseDao().queryBuilder().where().eq("id", "" + object.getId()).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes by the argument's id and returns the number removed.
     */
    public int deleteCategoryResponse(CategoryResponse response){
        int i=0;
        try {
            DeleteBuilder<CategoryResponse, String> deleteBuilder = getHelper().getCategoryResponseDao().deleteBuilder();
            deleteBuilder.where().eq("id", "" + response.getId());
            PreparedDelete<CategoryResponse> prepareQery = deleteBuilder.prepare();
            i=getHelper().getCategoryResponseDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Every stored response, unordered. It returns null if the query fails.
     */
    public List<CategoryResponse> getAllCategoryResponse() {
        List<CategoryResponse> list = null;
        try {
            list = getHelper().getCategoryResponseDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    //Category

    public int addCategory(Category object){
        // Inserts the category unconditionally, returning 1 or 0.
        int i=0;
        try{
            i= getHelper().getCategoryDao().create(object);
        }catch (java.sql.SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Stored category with the argument's id, or null.
     */
    public Category getCategory(Category object){
        try {
            List<Category> ob = getHelper().getCategoryDao().queryBuilder().where().eq("id", "" + object.getId()).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes categories with the argument's id and returns the count.
     */
    public int deleteCategory(Category object){
        int i=0;
        try {
            DeleteBuilder<Category, String> deleteBuilder = getHelper().getCategoryDao().deleteBuilder();
            deleteBuilder.where().eq("id", "" + object.getId());
            PreparedDelete<Category> prepareQery = deleteBuilder.prepare();
            i=getHelper().getCategoryDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Every category, unordered.
     */
    public List<Category> getAllCategory() {
        List<Category> list = null;
        try {
            list = getHelper().getCategoryDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    //Infouser
    public int addInfoUser(Infouser object){
        // Adds a row with no lookup. getInfouser returns only the first row queryForAll yields, so
        // it does not return any extra rows.
        int i=0;
        try{
            i= getHelper().getInfoUserDao().create(object);
        }catch (java.sql.SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Reads the whole table and keeps the first row. It returns null when the table is empty or
     * the read fails.
     */
    public Infouser getInfouser(){
        try {
            List<Infouser> ob = getHelper().getInfoUserDao().queryForAll();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //Meeting

    public int addMeeting(Meeting object){
        // Inserts the meeting with no existence check and returns create's count.
        int i=0;
        try{
            i= getHelper().getMeetingDao().create(object);
        }catch (java.sql.SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Deletes by the idDb column, a different column from the id that getMeeting matches. getIdDb
     * is passed as it is, without the "" prefix used elsewhere.
     */
    public int deleteMeeting(Meeting object){
        int i=0;
        try {
            DeleteBuilder<Meeting, String> deleteBuilder = getHelper().getMeetingDao().deleteBuilder();
            deleteBuilder.where().eq("idDb", object.getIdDb());
            PreparedDelete<Meeting> prepareQery = deleteBuilder.prepare();
            i= getHelper().getMeetingDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Reloads the meeting by id, then refreshes its start and end objects through their own DAOs
     * so those fields are filled from their own tables. The parameter is reassigned to the stored
     * row, so the caller's object is not changed, and the stored copy is what comes back.
     */
    public Meeting getMeeting(Meeting object){
        try {
            List<Meeting> ob = getHelper().getMeetingDao().queryBuilder().where().eq("id", "" + object.getId()).query();
            if (ob != null) {
                if (ob.size() == 0) {
                    return null;
                } else {
                    object = ob.get(0);
                }
                // These refreshes run only after a match is found, because an empty result has
                // already returned null. A failure in either refresh is caught, and the method
                // then returns null.
                getHelper().getMeetingStartDao().refresh(object.getMeetingStart());
                getHelper().getMeetingEndDao().refresh(object.getMeetingEnd());
                return object;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * All meetings, returned without the start and end refresh that getMeeting performs.
     */
    public List<Meeting> getAllMeeting() {
        List<Meeting> list = null;
        try {
            list =getHelper().getMeetingDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Meetings whose status column is "0".
     */
    public List<Meeting> getAllMeeting1() {
        List<Meeting> list = null;
        try {
            list =getHelper().getMeetingDao().queryBuilder().where().eq("status","0").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Meetings whose extra column is "1".
     */
    public List<Meeting> getAllMeetingExtra() {
        List<Meeting> list = null;
        try {
            list =getHelper().getMeetingDao().queryBuilder().where().eq("extra","1").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }



    //ExtraNote

    public int addExtraNote(ExtraNote extraNote){
        // Inserts the note with no lookup and returns 1 or 0.
        int i=0;
        try{
            i = getHelper().getExtraNoteDao().create(extraNote);
        }catch (java.sql.SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * First extra note whose exhibitorId matches, or null. Any further matches are ignored.
     */
    public ExtraNote getExtraNote(String exhibitorId){
        try {
            List<ExtraNote> ob = getHelper().getExtraNoteDao().queryBuilder().where().eq("exhibitorId", "" + exhibitorId).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //Beacon
    public int addBeacon(Beacon object) {
        // Inserts the beacon with no duplicate check; getBeacon matches on major, minor and uuid.
        int i = 0;
        try {
            i = getHelper().getBeaconDao().create(object);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Every stored beacon, unordered. clearBeacons deletes exactly this list.
     */
    public List<Beacon> getAllBeacon() {
        List<Beacon> list = null;
        try {
            list = getHelper().getBeaconDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes by the id column, compared against the text built from id, and returns the count
     * removed.
     */
    public int deleteBeacon(String id){
        int i=0;
        try {
            DeleteBuilder<Beacon, Integer> deleteBuilder = getHelper().getBeaconDao().deleteBuilder();
            deleteBuilder.where().eq("id", "" + id);
            PreparedDelete<Beacon> prepareQery = deleteBuilder.prepare();
            i= getHelper().getBeaconDao().delete(prepareQery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }


    /**
     * Loads every beacon through getAllBeacon and deletes that collection. It returns the number
     * removed, or 0 when the delete fails.
     */
    public int clearBeacons(){
        int i =0;
        try {
            i = getHelper().getBeaconDao().delete(getAllBeacon());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Scans all stored beacons in Java and returns the first one whose major, minor and uuid all
     * equal the argument's, or null when none match. The catch is for any Exception, so a stored
     * beacon with a null major, minor or uuid throws inside the loop, stops the scan and makes the
     * method return null.
     */
    public Beacon getBeacon(Beacon object) {
        Beacon dbBeacon = null;
        List<Beacon> list = null;
        try {
            list = getHelper().getBeaconDao().queryForAll();
            Iterator<Beacon> it = list.iterator();
            while (it.hasNext()) {
                dbBeacon = it.next();
                // The && chain checks minor only when major matches, and uuid only when both
                // already match.
                if (dbBeacon.getMajor().equals(object.getMajor()) &&
                        dbBeacon.getMinor().equals(object.getMinor()) &&
                        dbBeacon.getUuid().equals(object.getUuid())) {
                    return dbBeacon;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //Action
    public int addAction(Action action){
        // Inserts the action with no lookup and returns 1 or 0.
        int i=0;
        try{
            i = getHelper().getActionDao().create(action);
        }catch (java.sql.SQLException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * First action whose idEvento matches, or null.
     */
    public Action getAction(String idEvent){
        try {
            List<Action> ob = getHelper().getActionDao().queryBuilder().where().eq("idEvento", "" + idEvent).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Deletes the rows that each getAll list returns, in this order: exhibitors, events,
     * documents, photos, notes, tickets. Because getAllExibitor skips rows whose from is 1, those
     * exhibitors are kept. All six deletes share one try, so the first SQLException skips every
     * delete after it.
     */
    public void deleteAllVisit(){
        try {
            getHelper().getExibitorDao().delete(getAllExibitor());
            getHelper().getEventDao().delete(getAllEvent());
            getHelper().getDocumentDao().delete(getAllDocument());
            getHelper().getPhotoDao().delete(getAllPhoto());
            getHelper().getNoteDao().delete(getAllNote());
            getHelper().getTicketDao().delete(getAllTicket());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the note with no existence check and returns create's count.
     */
    public int addMatchMakingNote(MatchMakingNote matchMakingNote) {
        int i = 0;
        try {
            i = getHelper().getMatchMakingNoteDao().create(matchMakingNote);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * First note whose company matches, or null. As with the id lookups, a null company becomes
     * the text "null".
     */
    public MatchMakingNote getMatchMakingNote(String company) {
        try {
            List<MatchMakingNote> ob = getHelper().getMatchMakingNoteDao().queryBuilder().where().eq("company", "" + company).query();
            if (ob != null) return (ob.size() == 0) ? null : ob.get(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
