/*
 * Exposes the temporary_play_list table of the app's greenDAO database to content resolvers, with
 * one URI for the whole table and one with a numeric id for a single row. Every operation fetches
 * the SQLiteDatabase from DatabaseManager's DaoSession at call time, so the session must exist
 * before any call, or getDatabase throws IllegalStateException. Write operations notify observers
 * of the URI they were called with, and query registers its cursor on that same URI, which is how
 * clients see changes. bulkInsert and applyBatch wrap the single-row methods in one database
 * transaction.
 */
package cn.zenrevik.player.database.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import cn.zenrevik.player.database.DatabaseManager;

import java.util.ArrayList;

import org.greenrobot.greendao.database.StandardDatabase;

public class KwContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://cn.zenrevik.boom.kwcontentprovider");
    /**
     * Code 0 matches the table path and code 1 matches the table path plus a numeric segment,
     * which the id helpers read as path segment 1.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Reaches the underlying SQLiteDatabase through the DaoSession's StandardDatabase wrapper,
     * since the provider keeps no database handle of its own.
     */
    protected SQLiteDatabase getDatabase() {
        if (DatabaseManager.getInstance().getDaoSession() == null) {
            throw new IllegalStateException("DaoSession must be not null");
        }
        return ((StandardDatabase) DatabaseManager.getInstance().getDaoSession().getDatabase()).getSQLiteDatabase();
    }

    static {
        URI_MATCHER.addURI("cn.zenrevik.boom.kwcontentprovider", "temporary_play_list", 0);
        URI_MATCHER.addURI("cn.zenrevik.boom.kwcontentprovider", "temporary_play_list/#", 1);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; getDatabase looks the database up on each call.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case 0:
                qb.setTables("temporary_play_list");
                break;
            case 1:
                qb.setTables("temporary_play_list");
                // The id clause goes in through appendWhere, so qb.query ANDs it with any
                // selection the caller passes.
                appendIdFilter(uri, qb);
                break;
            default:
                // An unmatched URI gives a null cursor rather than an exception.
                return null;
        }

        final SQLiteDatabase db = getDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the requested URI, so notifyChange calls made by insert, delete and
        // update on that URI make it report changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    private void appendIdFilter(Uri uri, SQLiteQueryBuilder qb) {
        String idStr = uri.getPathSegments().get(1);
        qb.appendWhere("(_id = " + idStr + ")");
    }

    private String buildIdSelection(Uri uri, String sel) {
        // The matcher only lets digits through, but a digit run too long for an int makes parseInt
        // throw; delete catches that and reports 0 rows.
        final int id = Integer.parseInt(uri.getPathSegments().get(1));
        return combineSelections("_id=" + id, sel);
    }

    private String buildIdWhere(Uri uri) {
        return "_id=" + uri.getPathSegments().get(1);
    }

    private void notifyUriChanged(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (null == contentValues) {
            return null;
        }

        final int code = URI_MATCHER.match(uri);
        // Only the whole-table URI accepts inserts; an id URI or an unknown URI returns null
        // without touching the database.
        if (code != 0) {
            return null;
        }

        final SQLiteDatabase db = getDatabase();
        long id = db.insert("temporary_play_list", null, contentValues);
        if (id > 0) {
            Uri result = Uri.parse("content://" + uri.getAuthority() + "/" + id);
            notifyUriChanged(uri);
            return result;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int code = URI_MATCHER.match(uri);
        final SQLiteDatabase db = getDatabase();

        int result = 0;

        switch (code) {
            // Errors from the delete are printed and swallowed, leaving result at 0, so no change
            // notification is sent.
            case 0: {
                try {
                    result = db.delete("temporary_play_list", selection, selectionArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 1: {
                try {
                    final String where = buildIdSelection(uri, selection);
                    result = db.delete("temporary_play_list", where, selectionArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }

        if (result > 0) {
            notifyUriChanged(uri);
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = getDatabase();
        String where = null;

        switch (URI_MATCHER.match(uri)) {
            case 0:
                break;
            case 1:
                where = buildIdWhere(uri);
                break;
            default:
                // Query and insert return null for an unknown URI, but update throws.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        // For an id URI the caller selection and the _id clause are joined, e.g. "name=?" on
        // .../temporary_play_list/3 becomes "(name=?) AND (_id=3)"; for the table URI where is
        // null and the caller selection is used as it is.
        int updatedNum = db.update("temporary_play_list", contentValues, combineSelections(selection, where), selectionArgs);
        if (updatedNum > 0) {
            notifyUriChanged(uri);
        }
        return updatedNum;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }

        int count = 0;
        final SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            // The returned count is the number of values given, not the number of rows insert
            // actually stored; each insert also sends its own change notification.
            count = values.length;

            for (int i = 0; i < count; i++) {
                insert(uri, values[i]);
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        if (operations == null || operations.size() == 0) {
            return new ContentProviderResult[0];
        }

        final SQLiteDatabase db = getDatabase();
        // super.applyBatch sends each operation back to this provider's insert, update or delete,
        // which all work on the DaoSession database, so they run inside this transaction; if one
        // throws, setTransactionSuccessful is skipped and endTransaction rolls the batch back.
        db.beginTransaction();

        ContentProviderResult[] results = new ContentProviderResult[0];

        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Returns the other side when one is empty, so two empty inputs return select2 unchanged;
     * otherwise both are wrapped in parentheses, e.g. "_id=3" and "name=?" give "(_id=3) AND
     * (name=?)".
     */
    public static String combineSelections(String select1, String select2) {
        if (TextUtils.isEmpty(select1)) {
            return select2;
        } else if (TextUtils.isEmpty(select2)) {
            return select1;
        } else {
            return "(" + select1 + ") AND (" + select2 + ")";
        }
    }

}
