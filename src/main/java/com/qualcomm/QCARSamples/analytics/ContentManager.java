/*
 * Pulls five content tables from the Parse cloud and reconciles them with the app's SQLite tables
 * through the DAO classes. loadServerTables must succeed first, because updateDatabase,
 * syncSubActionData and the getDataSet* accessors all read the public lists it fills. For
 * trackables, data sets and sub-actions, an id missing locally is inserted; an existing id is
 * updated only when the server's updatedAt is newer, and its previously downloaded local files are
 * deleted before the row is rewritten. checkServerUpdates asks a cloud function whether newer data
 * exists, and the latest sync time is kept in shared preferences as a GMT string.
 */
package com.qualcomm.QCARSamples.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.parse.ParseCloud;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.database.DataSetDao;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.database.SubActionRelationalDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.model.DataSetDTO;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.util2.Logger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * クラウド上のデータを読み込み、ＤＢ同期を行う
 */
public class ContentManager {


    /**
     * These lists hold raw ParseObject rows in the order returned by ParseQuery.find; they stay
     * null until loadServerTables assigns them.
     */
    public List dataSets = null;
    public List trackables = null;
    public List trackableRelations = null;
    public List subActions = null;
    public List subActionRelations = null;
    /**
     * Points at the ActionDto list of the last data set in updateDatabase that matched at least
     * one relation row, because that method swaps in a fresh list after each sync.
     */
    public ArrayList activeTrackables = null; // 各データセットの下位にぶらさがっているトラッカブルリスト

    /**
     * Copied from the "Database_Upgrade" preference at the start of updateDatabase; the value 4
     * makes syncTrackables treat every existing trackable as changed, and the field returns to 0
     * once a full sync succeeds.
     */
    private int databaseUpgrade = 0;

    /**
     * Static, so every ContentManager shares one formatter, created lazily by getDateFormat.
     */
    private static SimpleDateFormat dateFormat = null;

    /**
     * Package-private so that ServerUpdateCallback can reach it and call onContentUpdated.
     */
    ContentUpdateListener listener;
    private Context context;
    private SharedPreferences preferences;

    /**
     * Starts true and is overwritten only when the hasUpdatedServerData cloud call returns a "ret"
     * value.
     */
    boolean hasServerUpdates = true;

    /**
     * Preferences come from the context's default SharedPreferences file, which is where the
     * upgrade flag and the latest update time are stored.
     */
    public ContentManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**********************************************************
     *
     * クラウド同期処理
     *
     **********************************************************/

    /**
     * クラウドから取得したdataset情報をデータベースに登録する
     * 各種条件について、ＤＢの登録・更新を行う
     *
     * リスト内に複数のセットのテーブル情報を含む
     * このテーブル内には、セット毎にIDや名前、版のバージョン、ファイルのリンク先を示すURLを含む
     *
     * @param database システムで使用するデータベース
     * @param dataSetDtos クラウドから取得したDataSetDTO情報を含んだテーブルリスト
     * @return 処理成功 true / 処理失敗　false
     */
    private boolean syncDataSets(SQLiteDatabase database, ArrayList dataSetDtos) {

        // Stays true only if the row count and every DAO call succeed; after the first failure,
        // later inserts are skipped.
        boolean ok = true;

        ArrayList insertDataSets = new ArrayList();
        ArrayList updateDataSets = new ArrayList();
        DataSetDao dao = new DataSetDao();

        // DataSetテーブルにデータがあるかどうかをチェック
        int count = dao.countRows(database, VideoPlayback.DATASET_TABLE);
        // countRows reports an error as -1; ok is cleared, so neither branch below matches and the
        // final else returns false.
        if (count == -1)
            ok = false;

        // A filled table is reconciled row by row. For example, with stored ids A and B and cloud
        // ids A, B and C, where only B is newer on the server, B is queued for update, C for
        // insert, and A is left alone.
        if (ok && count > 0) {
            // data set table has data
            for (int i = 0; i < dataSetDtos.size(); i++) {
                // Once a lookup throws, ok is false and both branches below require ok, so no
                // later DTO is queued.
                boolean found = true;

                try {

                    DataSetDTO dataSetDTO = (DataSetDTO) dataSetDtos.get(i);

                    // すでにDBに登録されていオブジェクトかどうかを確認
                    found = dao.existsById(database, VideoPlayback.DATASET_TABLE, dataSetDTO.objectId);

                } catch (SQLiteException e) {
                    ok = false;
                }
                if (ok && found) {

                    DataSetDTO dataSetDTO = (DataSetDTO) dataSetDtos.get(i);

                    // サーバー側のデータ更新時間がアプリ側で管理している時間より未来ならば新しいバージョンあり
                    if (dao.isNewVersion(database, VideoPlayback.DATASET_TABLE, dataSetDTO.objectId, dataSetDTO.updatedAt)) {
                        // ダウンロード、アップデート対象
                        updateDataSets.add(dataSetDTO);
                    } else {
                        // 新しいバージョンがなければ何もしない
                    }
                } else if (ok && !found) {
                    // insert new data
                    insertDataSets.add(dataSetDtos.get(i));
                }
            } // end for loop

            // Files are deleted before updateAll so that the lookup by objectId still reads the
            // stored local paths and download flags from the existing rows.
            if (updateDataSets.size() > 0) {
                // 更新用にリストが空ではない場合
                // ローカル側のコンテンツファイルを全削除する
                deleteContentFiles(database, updateDataSets);
                try {
                    // ＤＢを更新する
                    dao.updateAll(database, updateDataSets);
                } catch (SQLiteException e) {
                    ok = false;
                }
            } // update data sets

            // Inserts run only if the update step did not fail.
            if (ok && insertDataSets.size() > 0) {
                // insert data sets into database
                try {
                    dao.insertAll(database, insertDataSets);
                } catch (SQLiteException e) {
                    ok = false;
                }
            }
        } else if (ok && count == 0) {
            // insert all data sets
            if (dataSetDtos.size() > 0) {
                // An empty table needs no per-row checks, so the whole list is inserted in one
                // call.
                try {
                    dao.insertAll(database, dataSetDtos);
                } catch (SQLiteException e) {
                    ok = false;
                }
            }
        } else {
            // Reached only when countRows returned -1.
            ok = false;
        }

        return ok;
    }

    /**
     * Reconciles the trackables that updateDatabase collected for one data set. An empty table
     * takes the same per-row path as a filled one, and success is reported through the returned
     * flag.
     */
    private boolean syncTrackables(SQLiteDatabase database, ArrayList trackablesDtos) {
        boolean ok = true;

        ArrayList insertTrackables = new ArrayList();
        ArrayList updateTrackables = new ArrayList();

        TrackableDao dao = new TrackableDao();

        //DBにデータが存在するか調べる
        int count = dao.countRows(database, VideoPlayback.TRACKABLE_TABLE);
        if (count == -1)
            ok = false;

        if (ok) {
            // Trackableのバージョンチェック
            for (int i = 0; i < trackablesDtos.size(); i++) {
                boolean found = true;

                try {

                    ActionDto trackableDTO = (ActionDto) trackablesDtos.get(i);
                    //クライテリアのオブジェクトIDが既に存在するかどうかをチェック
                    found = dao.existsById(database, VideoPlayback.TRACKABLE_TABLE, trackableDTO.objectId);

                } catch (SQLiteException e) {
                    ok = false;
                }
                if (ok && found) {

                    ActionDto trackableDTO = (ActionDto) trackablesDtos.get(i);

                    // サーバー側のデータ更新時間がアプリ側で管理している時間より未来ならば新しいバージョンあり
                    boolean is_new_version = dao.isNewVersion(database, VideoPlayback.TRACKABLE_TABLE, trackableDTO.objectId, trackableDTO.updatedAt);
                    // With the upgrade flag at 4, a row whose server updatedAt equals the stored
                    // time is still queued, so its links are rewritten and its downloaded files
                    // removed.
                    if (databaseUpgrade == 4) {
                        // 既存データのひもづけを上書きするように常に更新扱いとする
                        is_new_version = true;
                    }

                    if (is_new_version) {
                        // ダウンロード、アップデート対象
                        updateTrackables.add(trackableDTO);
                    } else {
                        // 新しいバージョンがなければ何もしない
                    }
                } else if (ok && !found) {
                    // クラウドに存在してアプリに存在しないコンテンツIDをinsert扱い
                    insertTrackables.add(trackablesDtos.get(i));
                }
            } // end for loop

            // Deletion runs before updateAll for the same reason as in syncDataSets: it reads the
            // paths still stored in the old rows.
            if (updateTrackables.size() > 0) {
                // 更新すべきコンテンツあり
                deleteContentFiles(database, updateTrackables);
                try {
                    dao.updateAll(database, updateTrackables);
                } catch (SQLiteException e) {
                    ok = false;
                }
            } // update trackables

            if (ok && insertTrackables.size() > 0) {
                // insert trackables into database
                try {
                    dao.insertAll(database, insertTrackables);
                } catch (SQLiteException e) {
                    ok = false;
                }
            }
        } else {
            // Reached only when countRows returned -1.
            ok = false;
        }

        return ok;
    }

    /**
     * Deletes local data set rows, and their downloaded files, whose objectId is absent from the
     * cloud list. It returns false only if loading the local rows fails or the delete throws; an
     * empty local table returns true without doing anything.
     */
    private boolean removeMissingDataSets(SQLiteDatabase database, ArrayList dataSetDtos) {
        boolean ok = false;
        ArrayList localDataSets = new ArrayList();
        ArrayList remoteDataSets = dataSetDtos;
        ArrayList deleteDataSets = new ArrayList();
        DataSetDao dao = new DataSetDao();
        DataSetDTO localDataSetDTO, remoteDataSetDTO;

        // Any exception from loadAll is swallowed and leaves ok false, so updateDatabase then
        // skips syncDataSets.
        try {
            dao.loadAll(database, localDataSets);
            ok = true;
        } catch (Exception e) {
        }

        if (ok && localDataSets.size() > 0) {
            // クラウド側のデータセットデータチェック（削除）
            for (int i = 0; i < localDataSets.size(); i++) {
                // Each local row is compared with every remote DTO. For example, local A, B, C
                // against remote A, C finds no match for B, so only B is queued for deletion.
                boolean found = false;
                localDataSetDTO = (DataSetDTO) localDataSets.get(i);

                // ローカルデータベース上のデータセットIDがクラウド上に存在するか
                for (int j = 0; j < remoteDataSets.size(); j++) {
                    remoteDataSetDTO = (DataSetDTO) remoteDataSets.get(j);
                    if (localDataSetDTO.objectId.equals(remoteDataSetDTO.objectId)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // クラウド上から削除されたデータセット
                    deleteDataSets.add(localDataSetDTO);
                }
            }

            if (deleteDataSets.size() > 0) {
                // Files are removed first because deleteContentFiles looks each row up by objectId
                // to find its paths, which deleteAll would remove.
                try {
                    deleteContentFiles(database, deleteDataSets);
                    dao.deleteAll(database, deleteDataSets);
                } catch (SQLiteException e) {
                    ok = false;
                }
            }
        }

        return ok;
    }

    /**
     * The time zone is reset to GMT on every call, so saved strings always carry +0000. For
     * example, 09:00 at UTC+9 is formatted as "... 00:00:00 +0000".
     */
    private SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z");
        }

        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        return dateFormat;
    }

    // ローカル上のコンテンツファイル削除用関数
    private void deleteContentFiles(SQLiteDatabase database, ArrayList list) {
        // The branch is chosen from the runtime type of the first element, so the list must be
        // non-empty and of one element type; every caller checks size() > 0. A list whose first
        // element is none of the three types deletes nothing.
        if (list.get(0) instanceof DataSetDTO) {   // データセット
            DataSetDao dataSetDao = new DataSetDao();
            for (int i = 0; i < list.size(); i++) {
                DataSetDTO dataSetDto = (DataSetDTO) list.get(i);
                DataSetDTO localDto = dataSetDao.getDataSet(database, dataSetDto.objectId);
                // For data sets and trackables, a file is deleted only when its downloaded flag is
                // set in the stored row. The incoming DTOs carry reset flags, so they cannot be
                // used for this check.
                if (localDto.datDownloaded == true)
                    new File(localDto.localDataSetDatFile).delete();
                if (localDto.xmlDownloaded == true)
                    new File(localDto.localDataSetXmlFile).delete();
            }
        } else if (list.get(0) instanceof ActionDto) { // トラッカブル
            TrackableDao trackableDao = new TrackableDao();
            for (int i = 0; i < list.size(); i++) {
                ActionDto trackableDto = (ActionDto) list.get(i);
                ActionDto localDto = trackableDao.getByObjectId(database, trackableDto.objectId);
                if (localDto.previewImageDownloaded)
                    new File(localDto.localPreviewImageFile).delete();
                if (localDto.contentDownloaded)
                    new File(localDto.localContentFile).delete();
            }
        } else if (list.get(0) instanceof ContentFile) { // サブアクション
            SubActionDao subActionDao = new SubActionDao();
            for (int i = 0; i < list.size(); i++) {
                ContentFile subActionDto = (ContentFile) list.get(i);
                ContentFile localDto = subActionDao.findByObjectId(database, subActionDto.objectId);
                // Sub-action rows have no download flag, so any stored non-empty path is treated
                // as a file to delete.
                if (!(localDto.localContentFile == null || localDto.localContentFile.equals("")))
                    new File(localDto.localContentFile).delete();
            }
        }

    }

    // サブアクションテーブルの同期
    private boolean syncSubActions(SQLiteDatabase database, ArrayList subActionDtos) {
        // Follows the same classify, update and insert pattern as syncDataSets, keyed on
        // SUBACTION_TABLE.
        boolean ok = true;
        int count = 0;

        ArrayList insertSubActions = new ArrayList();
        ArrayList updateSubActions = new ArrayList();

        // Subactionを直接扱うDAO
        SubActionDao dao = new SubActionDao();
        // テーブルの行数を取得
        count = dao.countRows(database, VideoPlayback.SUBACTION_TABLE);
        if (count == -1)
            ok = false;

        // A count of -1 also fails this test, and it fails the ok check below, so it ends in the
        // final else.
        if (count > 0) {
            // Subactionのバージョンをチェック
            for (int i = 0; i < subActionDtos.size(); i++) {
                boolean found = true;

                try {

                    ContentFile subActionDto = (ContentFile) subActionDtos.get(i);
                    //クライテリアのオブジェクトIDが既に存在するかどうかをチェック
                    found = dao.existsById(database, VideoPlayback.SUBACTION_TABLE, subActionDto.objectId);

                } catch (SQLiteException e) {
                    ok = false;
                }
                if (ok && found) {

                    ContentFile subActionDto = (ContentFile) subActionDtos.get(i);

                    // サーバー側のデータ更新時間がアプリ側で管理している時間より未来ならば新しいバージョンあり
                    if (dao.isNewVersion(database, VideoPlayback.SUBACTION_TABLE, subActionDto.objectId, subActionDto.updatedAt)) {
                        // ダウンロード、アップデート対象
                        updateSubActions.add(subActionDto);
                    } else {
                        // 新しいバージョンがなければ何もしない
                    }
                } else if (ok && !found) {
                    // クラウドに存在してアプリに存在しないコンテンツIDをinsert扱い
                    insertSubActions.add(subActionDtos.get(i));
                }
            } // end for loop

            if (updateSubActions.size() > 0) {
                // 更新すべきコンテンツあり

                deleteContentFiles(database, updateSubActions);  // ローカル上の情報を削除

                try {
                    dao.updateAll(database, updateSubActions);  // アップデートの場合はそもそもテーブルに存在しているので更新するのみ
                } catch (SQLiteException e) {
                    ok = false;
                }
            } // update sub actions

            if (ok && insertSubActions.size() > 0) {
                // insert sub actions into database
                try {
                    dao.insertAll(database, insertSubActions);
                } catch (SQLiteException e) {
                    ok = false;
                }
            }
        } else if (ok && count == 0) {
            // insert all sub actions
            if (subActionDtos.size() > 0) {
                try {
                    dao.insertAll(database, subActionDtos);
                } catch (SQLiteException e) {
                    ok = false;
                }
            }
        } else {
            // Reached only when countRows returned -1.
            ok = false;
        }

        return ok;
    }

    // サブアクションとトラッカブルリレーションテーブルの更新
    private boolean syncSubActionRelations(SQLiteDatabase database, ArrayList noticeDtos) {
        // Applies the same insert-or-update-by-timestamp pattern to the relation rows that link
        // sub-actions to trackables.
        boolean ok = true;
        int count = 0;

        ArrayList insertSubActionRelations = new ArrayList();
        ArrayList updateSubActionRelations = new ArrayList();

        // SubactionRelationalを直接扱うDAO
        SubActionRelationalDao dao = new SubActionRelationalDao();

        // テーブルの行数を取得
        count = dao.countRows(database, VideoPlayback.SUBACTIONRELATIONAL_TABLE);
        if (count == -1)
            ok = false;

        if (count > 0) {
            // SubactionRelationalのバージョンをチェック
            for (int i = 0; i < noticeDtos.size(); i++) {
                boolean found = true;

                try {

                    NoticeInfo subActionDto = (NoticeInfo) noticeDtos.get(i);
                    //クライテリアのオブジェクトIDが既に存在するかどうかをチェック
                    found = dao.existsById(database, VideoPlayback.SUBACTIONRELATIONAL_TABLE, subActionDto.objectId);

                } catch (SQLiteException e) {
                    ok = false;
                }
                if (ok && found) {
                    NoticeInfo subActionDto = (NoticeInfo) noticeDtos.get(i);

                    // サーバー側のデータ更新時間がアプリ側で管理している時間より未来ならば新しいバージョンあり
                    if (dao.isNewVersion(database, VideoPlayback.SUBACTIONRELATIONAL_TABLE, subActionDto.objectId, subActionDto.updatedAt)) {
                        // ダウンロード、アップデート対象
                        updateSubActionRelations.add(subActionDto);
                    } else {
                        // 新しいバージョンがなければ何もしない
                    }
                } else if (ok && !found) {
                    // クラウドに存在してアプリに存在しないコンテンツIDをinsert扱い
                    insertSubActionRelations.add(noticeDtos.get(i));
                }
            } // end for loop

            // The same deletion-before-update order is kept here; what deleteContentFiles removes
            // depends on the runtime type of the NoticeInfo elements.
            if (updateSubActionRelations.size() > 0) {
                // 更新すべきコンテンツあり
                deleteContentFiles(database, updateSubActionRelations);
                try {
                    dao.updateAll(database, updateSubActionRelations);
                } catch (SQLiteException e) {
                    ok = false;
                }
            } // update sub action relations

            if (ok && insertSubActionRelations.size() > 0) {
                // insert sub action relations into database
                try {
                    dao.insertAll(database, insertSubActionRelations);
                } catch (SQLiteException e) {
                    ok = false;
                }
            }
        } else if (ok && count == 0) {
            // insert all sub action relations
            if (noticeDtos.size() > 0) {
                try {
                    dao.insertAll(database, noticeDtos);
                } catch (SQLiteException e) {
                    ok = false;
                }
            }
        } else {
            // Reached only when countRows returned -1.
            ok = false;
        }

        return ok;
    }


    /**
     * 取得しているデータセット数を返す
     *
     * @return データセット数
     */
    public int getDataSetCount() {
        // This counts the cloud rows from the last successful loadServerTables, not the local
        // table.
        return dataSets.size();
    }

    /**
     * データセットの名前を返す
     *
     * @param index 取得したデータセットクエリの中でのインデックス
     * @return 任意のデータセット名
     */
    public String getDataSetName(int index) {
        // The index follows the order of the query result held in dataSets; a missing name is
        // returned as "".
        String name = ((ParseObject) dataSets.get(index)).getString("name");

        if (name == null) {
            name = "";
        }

        return name;
    }

    /**********************************************************
     *
     * クラウドサーバーからのデータ取得
     *
     **********************************************************/

    /**
     * クラウドからコンテンツ情報を取得するメソッド
     *
     * @return 取得成功／失敗
     */
    public boolean loadServerTables() {
        // Each find() is a blocking network call on the calling thread. If one query throws, the
        // lists assigned before it already hold new results, the later lists keep their old
        // values, and false is returned.
        boolean result = false;
        try {
            dataSets = new ParseQuery("DataSetTable").find();
            trackables = new ParseQuery("TrackableTable").find();
            trackableRelations = new ParseQuery("TrackableRelationalTable").find();
            subActions = new ParseQuery("SubActionTable").find();
            subActionRelations = new ParseQuery("SubActionRelationalTable").find();

            // A null result is only logged; result stays false.
            if (dataSets == null || trackables == null || trackableRelations == null || subActions == null || subActionRelations == null) {
                Logger.logError("ContentsManager : getServerTable : NullPointerException");
            } else {
                // すべてのテーブルのデータ取得に成功
                result = true;
            }

        } catch (com.parse.ParseException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * サーバー側のすべてのテーブルが最新であるかを確認する
     *
     * @param date 同期された最新データの更新日時
     */
    public void checkServerUpdates(Date date) {
        // The call returns at once. The cloud function's answer arrives in ServerUpdateCallback,
        // which sets hasServerUpdates and notifies the listener.
        Map params = new HashMap();
        params.put("latestUpdatedAt", date);
        ParseCloud.callFunctionInBackground(
                "hasUpdatedServerData",
                params,
                new ServerUpdateCallback(this));
    }

    /**********************************************************
     *
     * データ同期（各層ごとの差分）
     *
     **********************************************************/

    /**
     * クラウド取得データを端末DBへ同期
     */
    public void updateDatabase(SQLiteDatabase database) {
        // This method needs loadServerTables to have succeeded. For each cloud data set it builds
        // a DataSetDTO, collects the trackables linked to it through trackableRelations and syncs
        // them at once; after that it removes local data sets that are gone and syncs the data set
        // rows. The first failure stops everything after it.
        boolean ok = true;

        // 各行のデータセットをローカルデータセットへ変換（セット毎）
        ArrayList dataSetLocalDtos = new ArrayList();
        // 各行のトラッカブルをローカルトラッカブルへ変換（アクション毎）
        ArrayList actionLocalDtos = new ArrayList();

        // Without preferences the upgrade flag keeps its current value and is never reset.
        if (preferences != null) {
            databaseUpgrade = preferences.getInt("Database_Upgrade", 0);
        }

        {

            // コンテンツ情報を各データセット毎にDataSetDTO形式で格納
            for (ParseObject dataSet : (List<ParseObject>) dataSets) {
                // ローカル処理用のデータセットオブジェクトを生成
                DataSetDTO localDataSet = new DataSetDTO();

                localDataSet.objectId = dataSet.getObjectId();
                localDataSet.updatedAt = dataSet.getUpdatedAt();

                // xmlファイルのURL（URL項目がなければファイルオブジェクトから）をとりだし
                if (!(dataSet.getString("dataSetXmlURL") == null || dataSet.getString("dataSetXmlURL") == ""
                        || dataSet.getString("dataSetXmlURL").length() == 0)) {

                    // A non-empty dataSetXmlURL string takes priority. The else branch falls back
                    // to the URL of the uploaded dataSetXmlFile, and then to "" when neither
                    // exists.
                    localDataSet.dataSetXmlFile = dataSet.getString("dataSetXmlURL");
                } else {
                    ParseFile dataSetXmlFile = dataSet.getParseFile("dataSetXmlFile");
                    if (dataSetXmlFile != null) {
                        localDataSet.dataSetXmlFile = dataSetXmlFile.getUrl().toString();
                    } else {
                        localDataSet.dataSetXmlFile = "";
                    }
                }

                // datファイルのURL（Data set . dat file）をとりだし
                if (!(dataSet.getString("dataSetDatURL") == null || dataSet.getString("dataSetDatURL") == "" || dataSet.getString(
                        "dataSetDatURL").length() == 0)) {
                    // The same precedence applies to the .dat file: the explicit URL string, then
                    // the ParseFile URL, then "".
                    localDataSet.dataSetDatFile = dataSet.getString("dataSetDatURL");
                } else {
                    ParseFile dataSetDatFile = dataSet.getParseFile("dataSetDatFile");
                    if (dataSetDatFile != null) {
                        localDataSet.dataSetDatFile = dataSetDatFile.getUrl().toString();
                    } else {
                        localDataSet.dataSetDatFile = "";
                    }
                }

                // DataSetバージョン情報をとりだし
                localDataSet.version = dataSet.getString("version") != null ? dataSet.getString("version") : "";

                // データセット名をとりだし
                localDataSet.name = dataSet.getString("name") != null ? dataSet.getString("name") : "";

                // ローカルファイルパス、ファイルのDLステータスを初期化
                localDataSet.localDataSetDatFile = null;

                // Local paths and flags start cleared; deleteContentFiles relies on the stored
                // row, not on these values.
                localDataSet.localDataSetXmlFile = null;

                localDataSet.datDownloaded = false;

                localDataSet.xmlDownloaded = false;

                // 各行のデータセットをローカルデータセットへ変換（セット毎）
                dataSetLocalDtos.add(localDataSet);

                // 各アクションの情報をなめ、所属するデータセットIDを持つアクションを抜き出す
                for (ParseObject trackableRelationObject : (List<ParseObject>) trackableRelations) {
                    // 対象データセットとアクションとの紐付を発見
                    String dataSetId = (trackableRelationObject.getString("dataSetId") != null ? trackableRelationObject
                            .getString("dataSetId") : "");

                    // Each relation row is matched against every data set, so a trackable linked
                    // to two data sets yields one ActionDto for each of them.
                    if (dataSetId.equals(dataSet.getObjectId())) {
                        String objectId = (trackableRelationObject.getString("trackableId") != null ? trackableRelationObject
                                .getString("trackableId") : "");

                        // After the loop, trackableIndex is the position of the first trackable
                        // whose objectId matches. For example, ids [X, Y, Z] searched for Y gives
                        // 1.
                        int trackableIndex = 0;

                        // DataSet中のTrackableを探す
                        for (int j = 0; j < trackables.size(); j++) {
                            String foundObjectId = ((ParseObject) (trackables.get(j)))
                                    .getObjectId();

                            if (foundObjectId.equals(objectId)) {
                                break;
                            }

                            trackableIndex++;
                        }

                        ParseObject trackable = (ParseObject) trackables.get(trackableIndex);

                        ActionDto actionDto = new ActionDto();

                        actionDto.objectId = trackable.getObjectId();
                        actionDto.updatedAt = trackable.getUpdatedAt();
                        // 未設定の場合は null（期間制限なし）
                        actionDto.startAt = trackable.getDate("startAt");
                        actionDto.endAt = trackable.getDate("endAt");
                        // A missing field counts as false.
                        actionDto.available = Boolean.TRUE.equals(trackable.getBoolean("available"));

                        actionDto.agentId = trackable.getString("agentId") != null ? trackable.getString("agentId") : "";
                        actionDto.companyId = trackable.getString("companyId") != null ? trackable.getString("companyId") : "";
                        actionDto.name = trackable.getString("name") != null ? trackable.getString("name") : "";

                        if (!(trackable.getString("previewImageURL") == null
                                || trackable.getString("previewImageURL").equals("")
                                || trackable.getString("previewImageURL").length() == 0)) {
                            actionDto.previewImageFile = trackable.getString("previewImageURL");
                        } else {
                            ParseFile previewFile = trackable
                                    .getParseFile("previewImageFile");
                            if (previewFile != null) {
                                actionDto.previewImageFile = previewFile.getUrl().toString();
                            } else {
                                actionDto.previewImageFile = "";
                            }
                        }

                        // A missing contentType becomes 0.
                        actionDto.contentType = ((Integer) trackable.get("contentType")) != null ? (int) (trackable.get("contentType")) : 0;

                        if (!(trackable.getString("contentURL") == null || trackable.getString("contentURL").equals("") || trackable
                                .getString("contentURL").length() == 0)) {
                            actionDto.contentURL = trackable
                                    .getString("contentURL");
                        } else {
                            ParseFile contentFile = trackable
                                    .getParseFile("contentFile");
                            if (contentFile != null) {
                                actionDto.contentURL = contentFile.getUrl()
                                        .toString();
                            } else {
                                actionDto.contentURL = "";
                            }
                        }

                        // contentFile always takes the raw contentURL string and never the
                        // ParseFile fallback. For example, a trackable with only an uploaded
                        // contentFile gets that file's URL in contentURL but "" here.
                        actionDto.contentFile = trackable.getString("contentURL") != null ? trackable.getString("contentURL") : "";
                        actionDto.supportURL = trackable.getString("supportURL") != null ? trackable.getString("supportURL") : "";
                        actionDto.twitterWord = trackable.getString("twitterWord") != null ? trackable.getString("twitterWord") : "";

                        // ダウンロードステータスのフラグをリセット
                        actionDto.previewImageDownloaded = false;

                        actionDto.localPreviewImageFile = null;

                        actionDto.contentDownloaded = false;

                        actionDto.localContentFile = null;

                        actionDto.collectionEnable = Boolean.TRUE.equals(trackable.getBoolean("collectionEnable"));

                        // This line expects every trackable to have a numeric downloadType field.
                        actionDto.downloadType = trackable.getNumber("downloadType").intValue();

                        // 同期ループ毎にActionDTOをアプリ用に格納
                        actionLocalDtos.add(actionDto);
                        // This alias is replaced each time a relation matches; see the field
                        // comment.
                        activeTrackables = actionLocalDtos;
                    }
                } // END for (ParseObject trackableRelationObject : trackableRelations)

                // データセット毎にトラッカブルをＤＢと同期する
                if (ok)

                {
                    // Syncing per data set, followed by a fresh list, means each syncTrackables
                    // call sees only that data set's trackables. Trackables with no relation row
                    // are never synced here.
                    ok = syncTrackables(database, actionLocalDtos);
                    actionLocalDtos = new ArrayList();
                }
                // After a failed trackable sync, the remaining data sets are skipped, and so are
                // removeMissingDataSets and syncDataSets.
                if (!ok)
                    break;
            } // END for (ParseObject dataSet : dataSets)

            // data sets table (last step)
            if (ok)
                ok = removeMissingDataSets(database, dataSetLocalDtos);

            // Runs after the removal step so that syncDataSets counts and checks against a table
            // that has already been pruned.
            if (ok)
                ok = syncDataSets(database, dataSetLocalDtos);

            // update preferences
            if (ok && preferences != null) {
                // DB更新が完了したのでアップグレードフラグをリセット
                SharedPreferences.Editor editor = preferences.edit();
                // The flag is reset only after every step succeeded, so a failed run repeats the
                // forced trackable update next time.
                editor.putInt("Database_Upgrade", 0);
                editor.commit();
                databaseUpgrade = 0; // アップデート処理の完了
            }
        }
    }

    public void setListener(ContentUpdateListener listener) {
        this.listener = listener;
    }


    /**
     * 最新のコンテンツ更新日時を保存
     *
     * @param latestUpdatedAt : サーバー上の最新コンテンツの更新日時
     */
    public void saveLatestUpdatedAt(Date latestUpdatedAt) {
        // The date is stored as a GMT string through getDateFormat, and commit() writes it
        // synchronously. Nothing is saved when preferences is null.
        if (preferences != null) {
            String dateFormatted = getDateFormat().format(
                    latestUpdatedAt);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LatestUpdatedAt", dateFormatted);
            editor.commit();
        }
    }

    /**
     * ターゲットが実行中のものかを調べる
     *
     * @param actionDto 対象のトラッカブル
     * @return 期間が未設定、または現在が期間内なら true
     */
    public boolean isTrackableActive(ActionDto actionDto) {
        // Both bounds are strict, so exactly startAt or exactly endAt counts as inactive. If
        // either bound is null, the trackable is active. For example, a set startAt with a null
        // endAt is active even before startAt.
        boolean result = false;

        Date startAt = (Date) actionDto.startAt;
        Date endAt = (Date) actionDto.endAt;
        Date currentAt = new Date();
        if (startAt == null || endAt == null
                || (currentAt.after(startAt) && currentAt.before(endAt))) {
            result = true;

        }

        return result;
    }

    /**
     * データセットのDATファイルのURLを返す
     *
     * @param index 取得したデータセットクエリの中でのインデックス
     * @return DATファイルのURL（なければ空文字）
     */
    public String getDataSetDatUrl(int index) {
        // Uses the same precedence as updateDatabase: the dataSetDatURL string, then the
        // dataSetDatFile URL, otherwise "".
        String url = "";

        if (!(((ParseObject) dataSets.get(index)).getString("dataSetDatURL") == null
                || ((ParseObject) dataSets.get(index)).getString("dataSetDatURL").equals("") || ((ParseObject) dataSets
                .get(index)).getString("dataSetDatURL").length() == 0)) {

            // URL項目が設定されている場合
            url = ((ParseObject) dataSets.get(index)).getString("dataSetDatURL");
        } else {

            // URL項目がない場合はFileオブジェクトから取得
            ParseFile datFile = ((ParseObject) dataSets.get(index)).getParseFile("dataSetDatFile");

            if (datFile != null) {
                // ダウンロードURLが存在する場合のみ設定
                url = datFile.getUrl().toString();
            }
        }

        return url;
    }

    /**
     * データセットのXMLファイルのURLを返す
     *
     * @param index 取得したデータセットクエリの中でのインデックス
     * @return XMLファイルのURL（なければ空文字）
     */
    public String getDataSetXmlUrl(int index) {
        // Uses the same precedence as getDataSetDatUrl, applied to the XML fields.
        String url = "";

        if (!(((ParseObject) dataSets.get(index)).getString("dataSetXmlURL") == null
                || ((ParseObject) dataSets.get(index)).getString("dataSetXmlURL").equals("") || ((ParseObject) dataSets
                .get(index)).getString("dataSetXmlURL").length() == 0)) {

            // URL項目が設定されている場合
            url = ((ParseObject) dataSets.get(index)).getString("dataSetXmlURL");
        } else {

            // URL項目がない場合はFileオブジェクトから取得
            ParseFile xmlFile = ((ParseObject) dataSets.get(index)).getParseFile("dataSetXmlFile");

            if (xmlFile != null) {
                // ダウンロードURLが存在する場合のみ設定
                url = xmlFile.getUrl().toString();
            }
        }

        return url;
    }

    /**
     * クラウドから取得したコンテンツデータの最新の更新日を取得する。
     *
     * @return 最終更新日
     */
    public Date getLatestUpdatedAt() {
        // An absent or unparseable stored value is caught, and null is returned. The result feeds
        // checkServerUpdates and round-trips with saveLatestUpdatedAt.
        Date latestUpdatedAt = null;
        if (preferences != null) {
            String date = preferences.getString("LatestUpdatedAt", "");
            try {
                latestUpdatedAt = getDateFormat().parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return latestUpdatedAt;
    }

    /**
     * クラウドから取得したサブアクション情報をＤＢへ同期する。
     *
     * @param database システムで使用するデータベース
     */
    public void syncSubActionData(SQLiteDatabase database) {

        // Needs subActions and subActionRelations from loadServerTables. Sub-actions are synced
        // before their relations, and the boolean results of both sync calls are not checked, so
        // the relation sync runs whatever the first one returned.
        ArrayList subActionDto = new ArrayList();
        ArrayList subActionRelation = new ArrayList();

        // サブアクション情報を抜き出すループ
        for (ParseObject obj : (List<ParseObject>) subActions) // クエリで取得したサブアクション情報
        {
            ContentFile contentFileDto = new ContentFile();
            contentFileDto.objectId = obj.getObjectId();
            contentFileDto.updatedAt = obj.getUpdatedAt();
            // getString leaves subActionId and contentName null when the fields are absent; only
            // contentUrl is replaced with "".
            contentFileDto.subActionId = obj.getString("subActionId");
            contentFileDto.contentName = obj.getString("contentName");
            // contentType, contentOrder, contentWeight and animationType are read with
            // getNumber(...).intValue(), so each sub-action row is expected to carry these numeric
            // fields.
            contentFileDto.contentType = obj.getNumber("contentType").intValue();

            if (!(obj.getString("contentUrl") == null
                    || obj.getString("contentUrl").equals("") || obj.getString("contentUrl").length() == 0)) {
                // URL情報を取得
                contentFileDto.contentUrl = obj.getString("contentUrl");
            } else {
                contentFileDto.contentUrl = "";
            }
            contentFileDto.contentOrder = obj.getNumber("contentOrder").intValue();
            contentFileDto.contentWeight = obj.getNumber("contentWeight").intValue();
            contentFileDto.animationType = obj.getNumber("animationType").intValue();

            subActionDto.add(contentFileDto);
        }

        syncSubActions(database, subActionDto);

        // サブアクションとトラッカブルとの関係情報を抜き出すためのループ
        for (ParseObject obj : (List<ParseObject>) subActionRelations) {

            NoticeInfo noticeInfoDto = new NoticeInfo();

            // クラウドの情報を設定
            noticeInfoDto.objectId = obj.getObjectId();
            noticeInfoDto.updatedAt = obj.getUpdatedAt();
            noticeInfoDto.trackableId = obj.getString("trackableId");
            noticeInfoDto.subActionId = obj.getString("subActionId");
            // sequential, holdInterval and historyMaxNum are likewise expected to be numeric on
            // every relation row.
            noticeInfoDto.sequential = obj.getNumber("sequential").intValue();
            noticeInfoDto.holdInterval = obj.getNumber("holdInterval").intValue();
            noticeInfoDto.historyMaxNum = obj.getNumber("historyMaxNum").intValue();

            subActionRelation.add(noticeInfoDto);
        }

        syncSubActionRelations(database, subActionRelation);
    }

    /**
     * ＤＢ上からアクション情報を抜き出し、コンテンツタイプ1のダウンロード済みファイルを削除する。
     *
     * @param database システムで使用するデータベース
     */
    public void clearUnusedContentFiles(SQLiteDatabase database) {
        // Reads every stored trackable and, for those of type VIDEO whose content was downloaded,
        // deletes the file, clears the path and flag, and writes the rows back in one updateAll.
        ArrayList trackables = new ArrayList(); // データセット毎に存在するトラッカブル

        ArrayList updateContents = new ArrayList();

        // トラッカブルテーブルにアクセスするためのDAO
        TrackableDao trackableDao = new TrackableDao();
        // ＤＢ上からの情報引き出し
        trackableDao.queryAll(database, trackables);

        // 各トラッカブルがコンテンツファイルを保持しているか判定し不必要なファイルは削除
        for (int j = 0; j < trackables.size(); j++) {
            ActionDto trackableDto = (ActionDto) trackables.get(j);

            // Only VIDEO content is cleared; preview images and other content types keep their
            // files.
            if (trackableDto.contentType == VideoPlayback.VIDEO
                    && trackableDto.contentDownloaded == true) {
                trackableDto.contentDownloaded = false;
                new File(trackableDto.localContentFile).delete();
                trackableDto.localContentFile = "";
                updateContents.add(trackableDto);
            }
        }

        // ＤＢ上へ反映
        trackableDao.updateAll(database, updateContents);
    }
}
