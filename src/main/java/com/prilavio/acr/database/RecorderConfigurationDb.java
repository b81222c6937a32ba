/*
 * Keeps one lazily created xUtils database of AudioSourceInfo rows and offers ways to save them,
 * find one by brand and version, list them all, and mark a single row as selected by showname.
 * Every operation catches DbException, prints it, and returns null or false to the caller instead
 * of throwing.
 */
package com.prilavio.acr.database;

import com.prilavio.acr.model.AudioSourceInfo;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

public class RecorderConfigurationDb {
  /**
   * Created on the first get() call and then returned to every later caller.
   */
  private static RecorderConfigurationDb configurationDb = null;
  public DbManager db;

  private RecorderConfigurationDb() {
    try { db = x.getDb(new DbManager.DaoConfig()
      .setDbName("RecorderConfigurationDb.db")
      .setDbVersion(1)
      .setDbOpenListener(new DbManager.DbOpenListener() {
        @Override public void onDbOpened(DbManager database) {
          // Write-ahead logging is switched on at each open so that reads can proceed while a
          // write is in progress.
          database.getDatabase().enableWriteAheadLogging();
        }
      })
      .setTableCreateListener(new DbManager.TableCreateListener() {
        @Override
        public void onTableCreated(DbManager db, TableEntity<?> table) {
        }
      })); } catch (DbException e) { e.printStackTrace(); }
  }

  public static RecorderConfigurationDb get() {
    if (configurationDb == null) {
      configurationDb = new RecorderConfigurationDb();
    }
    return configurationDb;
  }

  public void addAudioSourceInfo(List<AudioSourceInfo> audioSourceInfos) {
    // A null list is ignored, so nothing is saved.
    if (audioSourceInfos != null) {
      try {
        db.save(audioSourceInfos);
      } catch (DbException e) {
        e.printStackTrace();
      }
    }
  }

  public AudioSourceInfo selectAudioSource(String brand, String systemVersion) {
    AudioSourceInfo selectAudioSourceInfo = null;
    try {
      // Returns only the first row matching both values, or null when none matches or the query
      // fails.
      selectAudioSourceInfo = db.selector(AudioSourceInfo.class)
          .where("brand", "=", brand)
          .and("version", "=", systemVersion).findFirst();
    } catch (DbException e) {
      e.printStackTrace();
    }
    return selectAudioSourceInfo;
  }

  public List<AudioSourceInfo> selectConfigurationAll() {
    List<AudioSourceInfo> allInfo = null;
    try {
      // Can be null when the query throws.
      allInfo = db.findAll(AudioSourceInfo.class);
    } catch (DbException e) {
      e.printStackTrace();
    }
    return allInfo;
  }

  public boolean updateDateByName(String showname) {
    try {
      // Looked up first: with no row of this showname nothing is changed and the answer is false.
      AudioSourceInfo selectAudioSourceInfo = db.selector(AudioSourceInfo.class)
          .where("showname", "=", showname).findFirst();
      if (selectAudioSourceInfo == null) return false;
      // Every row now marked selected is cleared first, so a successful call leaves only the found
      // row selected; an exception partway leaves earlier rows already cleared and returns false.
      List<AudioSourceInfo> allAudio = db.selector(AudioSourceInfo.class).where("isselected", "=", true).findAll();
      for (AudioSourceInfo info : allAudio) {
        info.setIsselected(false);
        db.saveOrUpdate(info);
      }
      selectAudioSourceInfo.setIsselected(true);
      db.saveOrUpdate(selectAudioSourceInfo);
      return true;
    } catch (DbException e) {
      e.printStackTrace();
    }
    return false;
  }
}
