package com.prilavio.acr.database;

import com.prilavio.acr.model.AudioSourceInfo;

import java.util.List;

import org.xutils.a_2;
import org.xutils.b;
import org.xutils.db.c.d;
import org.xutils.ex.DbException;

public class RecorderConfigurationDb {
  private static RecorderConfigurationDb configurationDb = null;
  public a_2 db;

  private RecorderConfigurationDb() {
    db = b.a(new a_2.a()
      .a("RecorderConfigurationDb.db")
      .a(1)
      .a(new a_2.b() {
        @Override public void onDbOpened(a_2 database) {
          database.b().enableWriteAheadLogging();
        }
      })
      .a(new a_2.d() {
        @Override
        public void onTableCreated(a_2 db, d<?> table) {
        }
      }));
  }

  /**
   * Lazily creates one shared instance; later calls return it.
   */
  public static RecorderConfigurationDb get() {
    if (configurationDb == null) {
      configurationDb = new RecorderConfigurationDb();
    }
    return configurationDb;
  }

  public void addAudioSourceInfo(List<AudioSourceInfo> audioSourceInfos) {
    // Null lists are ignored; a DbException is printed and swallowed.
    if (audioSourceInfos != null) {
      try {
        db.b(audioSourceInfos);
      } catch (DbException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns null when no row matches both brand and version, or the query throws.
   */
  public AudioSourceInfo selectAudioSource(String brand, String systemVersion) {
    AudioSourceInfo selectAudioSourceInfo = null;
    try {
      selectAudioSourceInfo = (AudioSourceInfo) db.b(AudioSourceInfo.class)
          .a("brand", "=", brand)
          .b("version", "=", systemVersion).a();
    } catch (DbException e) {
      e.printStackTrace();
    }
    return selectAudioSourceInfo;
  }

  /**
   * Returns null rather than an empty list if the query throws.
   */
  public List<AudioSourceInfo> selectConfigurationAll() {
    List<AudioSourceInfo> allInfo = null;
    try {
      allInfo = db.a(AudioSourceInfo.class);
    } catch (DbException e) {
      e.printStackTrace();
    }
    return allInfo;
  }

  public boolean updateDateByName(String showname) {
    try {
      List<AudioSourceInfo> allAudio = db.b(AudioSourceInfo.class).a("isselected", "=", true).b();
      for (AudioSourceInfo info : allAudio) {
        info.setIsselected(false);
        db.a(info);
      }
      AudioSourceInfo selectAudioSourceInfo = (AudioSourceInfo) db.b(AudioSourceInfo.class)
          .a("showname", "=", showname).a();
      // Null when no row has this showname; the resulting NullPointerException isn't caught, and
      // the loop above is not undone.
      selectAudioSourceInfo.setIsselected(true);
      db.a(selectAudioSourceInfo);
      return true;
    } catch (DbException e) {
      e.printStackTrace();
    }
    return false;
  }
}
