/*
 * Holds the sub-action relation that screens share, and chooses which content file a sub action
 * shows next. One lazily created instance is kept in a static field, and GraphicContentView reads
 * the stored relation through getSubActionRelation. The three pick methods load candidate files
 * through SubActionDao on the database passed in. The two sequential picks also read the latest
 * history entry through HistoryDao to find where they left off. isDifferentPeriod decides whether
 * the last showing is old enough for a new pick.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualcomm.QCARSamples.database.HistoryDao;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.model.CompanyInfo;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.model.NoticeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class SubActionManager {
	
	/**
	 * Created on the first getInstance call and reused afterwards, so a relation stored from one
	 * screen is visible to the next.
	 */
	public static SubActionManager instance = null;
	/**
	 * Current relation; GraphicContentView attaches its tap handling only when this is non-null.
	 */
	private NoticeInfo subActionRelation = null;
	
	public static SubActionManager getInstance(Context con) {
		if (instance == null) {
			instance = new SubActionManager();
		}
		return instance;
	}
	
	/**
	 * Picks one content file of sub action srDTO.subActionId, with chance following its weight. Example:
	 * weights 2, 3, 5 give running sums 2, 5, 10, and fixedRnd 4 is first reached at sum 5, so the
	 * second file is chosen.
	 */
	public ContentFile pickRandomWeighted(NoticeInfo srDTO, SQLiteDatabase database) {
		ArrayList<ContentFile> array = new ArrayList<ContentFile>() ;		
		SubActionDao subActionDao = new SubActionDao();
		subActionDao.loadBySubAction(database, array, srDTO.subActionId) ;
		int sumWeight = 0;
		for (int i = 0; i< array.size(); i++) {			
			ContentFile arrayObject = array.get(i);
			sumWeight = sumWeight + arrayObject.contentWeight;
		}
		Random rnd = new Random();
		int fixedRnd = 0;
		// With a total weight of 0, every file has an equal chance. With no files, nextInt(0)
		// throws, the empty catch swallows it, and null is returned.
		if (sumWeight != 0) {
			// fixedRnd lies in 1 to sumWeight.
			fixedRnd = rnd.nextInt(sumWeight)+1;
			int currentSum = 0;
			for (int i = 0; i < array.size(); i++) {
				ContentFile arrayObject = array.get(i);
				currentSum = currentSum + arrayObject.contentWeight;
				// The first index whose running sum reaches fixedRnd is the pick. The sums before
				// it were below fixedRnd, so the inner check holds for it.
				if (fixedRnd <= currentSum) {
					if (i == 0) {
						return array.get(i);
					} else if (i == array.size() - 1) {
						return array.get(i);
					} else if (i != 0 && fixedRnd <= currentSum) {
						ContentFile arrayObject2 = array.get(i);
						if (currentSum - arrayObject2.contentWeight < fixedRnd) {
							return array.get(i);
						}
					} 
				}
			}
		} else {
			try {
				return array.get(rnd.nextInt(array.size()));
			} catch (Exception e) {
				
			}
			return null;
		}
		return null;
	}
	    
    public NoticeInfo getSubActionRelation() {
        return this.subActionRelation;
    }
    public void setSubActionRelation(NoticeInfo sr) {
    	this.subActionRelation = sr;
    }
    public void removeRelation(NoticeInfo sr) {
    	this.subActionRelation = null;
    }
	
	/**
	 * Compares d1 and d2 by formatting both at one granularity in the default time zone: 1 hour, 2
	 * day, 3 month, 4 year. Type 0 always returns true, and any other unlisted type returns false.
	 * Example: 10:59 and 11:05 on the same day differ for type 1 but not for type 2.
	 */
	public boolean isDifferentPeriod(Date d1, Date d2, int intervalType) {
		int type = intervalType;
		SimpleDateFormat f = null;
		switch(type){
		//時
		case 1 :
			f = new SimpleDateFormat("yyyy/MM/dd/HH");
			if(!f.format(d1).equals(f.format(d2))) {
				return true;
			}
			break;
		//日
		case 2:
			f = new SimpleDateFormat("yyyy/MM/dd");
			if(!f.format(d1).equals(f.format(d2))) {
				return true;
			}
			break;
		//月
		case 3:
			f = new SimpleDateFormat("yyyy/MM");
			if(!f.format(d1).equals(f.format(d2))) {
				return true;
			}
			break;
		//年
		case 4:
			f = new SimpleDateFormat("yyyy");
			if(!f.format(d1).equals(f.format(d2))) {
				return true;
			}
			break;
		case 0:
			return true;
		}
		return false;
		
	}

	/**
	 * Returns the file after the one last shown for this sub action, wrapping to the first.
	 * History entry 0's objectId is compared with each objectId. With no history it returns the
	 * first file.
	 */
	public ContentFile pickNextOrdered(NoticeInfo srDTO, SQLiteDatabase database) {
		// Stays empty when there is no history, which selects the first file.
		String lastLogo = "";
		ArrayList<ContentFile> array = new ArrayList<ContentFile>() ;		
		SubActionDao subActionDao = new SubActionDao();
		subActionDao.loadBySubActionOrdered(database, srDTO.subActionId, true, array);

				
		ArrayList<CompanyInfo> history = new ArrayList<CompanyInfo>() ;
        HistoryDao historyDao = new HistoryDao();
        historyDao.loadEntries(database, srDTO.subActionId, srDTO.trackableId, history);
        if (history.size() > 0) {
        	lastLogo = history.get(0).objectId;
        }
        int arraySize = array.size();
	    if (!lastLogo.equals("")) {
	    	for (int i = 0; i< arraySize; i++) {
	    		// The last index returns the first file before any compare. So both a match on the
	    		// last file and a lastLogo absent from the list wrap to the start. Example: files
	    		// A, B, C with last C give A; last B gives C.
	    		if (i == arraySize - 1) {
	    			return array.get(0);
	    		}
	    		ContentFile contentFileObj = array.get(i);
	    		String contentFileObjectId = contentFileObj.objectId;
	    		if (lastLogo.equals(contentFileObjectId)) {
					return array.get(i+1);
				}
	    	}
	    	// Reached only when the list is empty.
	    	return null;
	    } else {
	    	return array.get(0);
	    }
	}

	/**
	 * Same walk as pickNextOrdered, but the files are loaded with false passed to
	 * loadBySubActionOrdered.
	 */
	public ContentFile pickNextUnordered(NoticeInfo srDTO, SQLiteDatabase database) {
		String lastLogo = "";
		ArrayList<ContentFile> array = new ArrayList<ContentFile>() ;		
		SubActionDao subActionDao = new SubActionDao();
		subActionDao.loadBySubActionOrdered(database, srDTO.subActionId, false, array);

				
		ArrayList<CompanyInfo> history = new ArrayList<CompanyInfo>() ;
        HistoryDao historyDao = new HistoryDao();
        historyDao.loadEntries(database, srDTO.subActionId, srDTO.trackableId, history);
        if (history.size() > 0) {
        	lastLogo = history.get(0).objectId;
        }
        int arraySize = array.size();
	    if (!lastLogo.equals("")) {
	    	for (int i = 0; i< arraySize; i++) {
	    		if (i == arraySize - 1) {
	    			return array.get(0);
	    		}
	    		ContentFile contentFileObj = array.get(i);
	    		String contentFileObjectId = contentFileObj.objectId;
	    		if (lastLogo.equals(contentFileObjectId)) {
					return array.get(i+1);
				}
	    	}
	    	return null;
	    } else {
	    	return array.get(0);
	    }
	}
	
}
