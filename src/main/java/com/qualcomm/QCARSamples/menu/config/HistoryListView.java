/*
 * Builds the history screen for the sub-action held by SubActionManager. Under a lock, stored
 * history is trimmed with the relation's limit, then the remaining entries and the sub-action's
 * content records are read, and the lock is released before any UI work. The two lists are joined
 * on objectId into maps bound to a two-line list. Row taps go to HistoryItemClickListener, which
 * is given this activity, and openContent starts the next screen from an objectId.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.qualcomm.QCARSamples.VideoPlayback.FullscreenPlayback;
import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.HistoryDao;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.model.CompanyInfo;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.menu.imageView.GraphicContentView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import jp.ne.rakupuri.promoar.R;

/**
 * Lists history entries that have a matching content record. Tapping a row opens a movie or a
 * graphic view, chosen by the trackable content type passed in the intent.
 */
public class HistoryListView extends Activity
{
    /**
     * Raw list of row maps keyed objectId, result and date; the adapter is built over this same
     * list object.
     */
    public List historyItems;
    HistoryDao historyDao;
    SubActionManager session;
    private StorageDirs fileAccess = null;
    private DatabaseOpenHelper databaseHelper = null;
    String title = "";
    /**
     * Read from the "fliepass" extra and forwarded unchanged, under the same key, to
     * GraphicContentView.
     */
    public String filePath = "";
    /**
     * Subdirectory name given to StorageDirs.getDir when locating the database.
     */
    public static String databaseDir = "databases";
    private int contentType = 0;
    private ReentrantLock lock = null;
    
    
    
  @Override
  protected void onCreate(Bundle savedState){
      super.onCreate(savedState);
      setContentView(R.layout.history_list_view);
      
      // A new lock for each activity instance, so it orders this activity's own database reads,
      // not those of other screens.
      this.lock = new ReentrantLock();
      
      // content type of the recognized trackable
      Intent intent = getIntent();
	  // Defaults to 0 when the extra is absent. In openContent, only 4 selects movie playback.
	  this.contentType = intent.getIntExtra("TrackableContentType", 0);
      filePath = getIntent().getStringExtra("fliepass");
      
      session = SubActionManager.getInstance(getApplicationContext());
      // subAction supplies the sub-action id, trackable id and history limit for every query
      // below.
      NoticeInfo subAction = session.getSubActionRelation();
      
      this.fileAccess = new StorageDirs(getApplicationContext());
      
      // Every database read in this activity happens while holding this lock; openContent takes
      // the same lock around its lookup.
      this.lock.lock();
      // Kept in a field because openContent opens the database again through this helper.
      this.databaseHelper = new DatabaseOpenHelper(this);
      SQLiteDatabase db = this.databaseHelper.getDatabase(getApplicationContext(), fileAccess.getDir(databaseDir));
      this.historyDao = new HistoryDao();
      // trimHistory runs before loadEntries, so the loaded list already reflects whatever the
      // trimming removed.
      historyDao.trimHistory(db,subAction.subActionId,subAction.trackableId, subAction.historyMaxNum);
      ArrayList<CompanyInfo> companyList = new ArrayList<CompanyInfo>();
      historyDao.loadEntries(db, subAction.subActionId,subAction.trackableId, companyList);
      ArrayList<ContentFile> contentFiles = new ArrayList<ContentFile>();
      // Every content record of the sub-action is loaded at once; the join below compares each
      // history entry against all of them.
      new SubActionDao().loadBySubAction(db, contentFiles, subAction.subActionId);
      this.lock.unlock();
      
      // match history entries with their content records
      SimpleDateFormat dateFormat =
          new SimpleDateFormat("yyyy/MM/dd");
      
      historyItems = new ArrayList();
      // Adds one row for each pair whose objectId equals the record's objectId. An entry with no
      // matching record gets no row, and duplicates on either side give duplicate rows.
      for(int i= 0;i<companyList.size();i++){
    	  for(int j =0;j<contentFiles.size();j++){
    		  if(companyList.get(i).objectId.equals(contentFiles.get(j).objectId)){
    	    	  
    		  Map item = new HashMap();
    		  
    		  item.put("objectId",companyList.get(i).objectId);
    		  item.put("result",contentFiles.get(j).contentName);
              // The date is shown as zero-padded year/month/day separated by slashes.
              item.put("date",dateFormat.format(companyList.get(i).updatedAt));
              historyItems.add(item);
    		  	}
    	  	}
      	 }
          	 
        
      // Only "result" and "date" are bound, to the two text lines of the row. "objectId" stays in
      // the map without a view.
      final SimpleAdapter mAdapter =
          new SimpleAdapter(this,historyItems,
          android.R.layout.simple_list_item_2, new String[] {
              "result","date" },
          new int[] { android.R.id.text1, android.R.id.text2 });
      ListView lv = (ListView) findViewById(R.id.listview);
      lv.setAdapter(mAdapter);

      // add click handler
      lv.setOnItemClickListener(new HistoryItemClickListener(this));
      }
  
  
  @Override
  public void onBackPressed() {
    // Clears the relation held by the SubActionManager instance before the activity finishes.
    session.setSubActionRelation(null);
    // finish is called without super.onBackPressed(), and only after the relation is cleared.
    finish();
  }
  

  
  
 	/**
 	 * With content type 4, plays the record's localContentFile, or its contentUrl when that is
 	 * null. Any other type opens GraphicContentView with the objectId and filePath.
 	 */
 	final void openContent(String objectId) {
 			// The movie branch reads the database again to find the record; the graphic branch
 			// passes the objectId on without a lookup.
 			if (this.contentType == VideoPlayback.RANDOM_VIDEO) 
 			{
 				String movieName = "";
 				SubActionDao contentDao = new SubActionDao();
 				// Same lock as onCreate, held just for this lookup.
 				this.lock.lock();
 				ContentFile contentInfo = contentDao.findByObjectId(this.databaseHelper.getDatabase(getApplicationContext(), fileAccess.getDir(databaseDir)), objectId);
 				this.lock.unlock();
 				
 				// When no record is found, movieName keeps its initial empty value, which is not
 				// null. The contentUrl fallback below is then not reached, and an empty name is
 				// sent.
 				if (contentInfo != null)
 				movieName = contentInfo.localContentFile;				
 				
 				if (movieName == null) movieName = contentInfo.contentUrl;				
 				Intent intent = new Intent(this, FullscreenPlayback.class);
 				intent.setAction(Intent.ACTION_VIEW);
 				
 				// play movie
 				intent.putExtra("currentSeekPosition", 0);
 				intent.putExtra("shouldPlayImmediately", true);
 				intent.putExtra("movieName", movieName);
 				startActivity(intent);
 			}
 			else 
 			{		
 				Intent intent = new Intent(this, GraphicContentView.class);
 				//表示フラグ
 				intent.putExtra("history", true);
 				// preview the selected content
 				intent.putExtra("preview", objectId);
 				//選択した項目にだけ、パスを付け加える
 				intent.putExtra("fliepass", filePath);
 				startActivity(intent);
 			}
 	}
  
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are added; returning true still lets the menu be shown.
        return true;
    }
}
