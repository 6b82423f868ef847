/*
 * Wraps the app's default SharedPreferences. resetPreferences seeds a fixed set of keys with typed
 * defaults; called with true, it instead resets only those internal state keys that already exist.
 * The float, int and long setters write only existing keys, so resetPreferences(false) must run
 * first or those writes are silently dropped; the string setter writes any key. The getters return
 * 0 or an empty string for a missing key or any read failure, and every public method catches its
 * own exceptions.
 */
package eu.valriza.education.plnumberplate.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.valriza.education.plnumberplate.tools.AppUtils;
import eu.valriza.education.plnumberplate.tools.TimeUtils;

public class SettingsStore
{
  // value types of the stored entries
  public enum ValueType
  {
    /**
     * These values choose how putIfMatching parses the default string and which typed put it
     * calls; no key in resetPreferences uses BOOLEAN.
     */
    STRING,
    INT,
    BOOLEAN,
    LONG,
    FLOAT
  }

  // preference keys
  public static String languageListKey = "pref_d_lp_language_list";
  /**
   * These keys and languageListKey are written only by resetPreferences(false) and only when
   * missing, so values stored earlier survive every reset.
   */
  public static String dlKey = "dl";
  public static String downloadDetailKey= "dd";
  public static String dvKey = "dv";
  public static String rfiKey = "rfi";
  public static String rlsKey = "rls";
  public static String rlcKey = "rlc";
  public static String aafiKey = "aafi";
  public static String aalsKey = "aals";
  // same key as rlcKey
  public static String aaRlcKey = "rlc";
  public static String admobLsKey = "admob_ls";

  // internal state keys
  public static String listFiltersKey = "non_pref_fragm_list_filters";
  public static String listFilterTypeKey = "non_pref_fragm_list_filter_type";
  public static String listPositionKey = "non_pref_fragm_list_position";
  public static String listIndexKey = "non_pref_fragm_list_index";
  public static String listIndexUniqueKey = "non_pref_fragm_list_index_unique";
  public static String listMainSortTypeKey = "non_pref_fragm_list_main_sort_type";
  public static String fragmentActualKey = "non_pref_i_fragment_actual";
  public static String fragmentLastKey = "non_pref_i_fragment_last";
  public static String fragmentModeKey = "non_pref_i_fragment_mode";
  public static String fragmentIdChildKey = "non_pref_i_fragment_id_child";
  public static String fragmentIdParentKey = "non_pref_i_fragment_id_parent";
  public static String listPosKey = "non_pref_list_pos";
  public static String mapIndexActualKey = "non_pref_fragm_map_index_actual";
  public static String mapTotalXKey = "non_pref_fragm_map_total_x";
  public static String mapTotalYKey = "non_pref_fragm_map_total_y";
  public static String mapScaleKey = "non_pref_fragm_map_scale";
  public static String mapCenterXKey = "non_pref_fragm_map_center_x";
  public static String mapCenterYKey = "non_pref_fragm_map_center_y";
  public static String mapSelectedTypeKey = "non_pref_fragm_map_selected_type_1";

  // local members
  private Context context;
  /**
   * Fetched again at the start of each public method; putIfMatching reads it and so depends on
   * resetPreferences having set it just before.
   */
  private SharedPreferences prefs;

  // constructor
  public SettingsStore(Context context)
  {
    // Used by each call to look up the default preferences.
    this.context = context;
  }

  // reset preferences
  public void resetPreferences(boolean pForMissingOnly)
  {
    try
    {
      // get preferences
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // All puts below go into this one editor and are saved together by the single commit at the
      // end.
      SharedPreferences.Editor editor = prefs.edit();
      // only for external
      if (!pForMissingOnly)
      {
        putIfMatching(editor, languageListKey, "#", ValueType.STRING, false);
        putIfMatching(editor, dlKey, "", ValueType.STRING, false);
        putIfMatching(editor, downloadDetailKey, "", ValueType.STRING, false);
        putIfMatching(editor, dvKey, "", ValueType.STRING, false);
        // The time is added only when the key is missing, so it keeps the value from the first
        // reset and later resets leave it alone.
        putIfMatching(editor, rfiKey, AppUtils.longToString(TimeUtils.currentTimeMillis()), ValueType.LONG, false);
        putIfMatching(editor, rlsKey, "0", ValueType.LONG, false);
        putIfMatching(editor, rlcKey, "0", ValueType.LONG, false);
        putIfMatching(editor, aafiKey, AppUtils.longToString(TimeUtils.currentTimeMillis()), ValueType.LONG, false);
        // aaRlcKey equals rlcKey, and contains() checks saved values rather than pending edits. On
        // a first run both calls therefore queue a long 0 for the same key, and the second put
        // wins with the same value.
        putIfMatching(editor, aaRlcKey, "0", ValueType.LONG, false);
        putIfMatching(editor, aalsKey, "0", ValueType.LONG, false);
        // Inside this block pForMissingOnly is false, so this call behaves exactly like the ones
        // above.
        putIfMatching(editor, admobLsKey, "0", ValueType.LONG, pForMissingOnly);
      }
      // internal
      putIfMatching(editor, listFiltersKey, "", ValueType.STRING, pForMissingOnly);
      // With false these defaults are added only for missing keys. With true, existing keys are
      // set back to them and keys never created stay absent.
      putIfMatching(editor, listFilterTypeKey, "-1", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, listPositionKey, "-1", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, listIndexKey, "-1", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, listIndexUniqueKey, "-1", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, listMainSortTypeKey, "-1", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, listPosKey, "0", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, fragmentActualKey, "0", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, fragmentLastKey, "0", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, fragmentModeKey, "0", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, fragmentIdChildKey, "0", ValueType.LONG, pForMissingOnly);
      putIfMatching(editor, fragmentIdParentKey, "0", ValueType.LONG, pForMissingOnly);
      putIfMatching(editor, mapIndexActualKey, "-1", ValueType.INT, pForMissingOnly);
      putIfMatching(editor, mapTotalXKey, "0", ValueType.FLOAT, pForMissingOnly);
      putIfMatching(editor, mapTotalYKey, "0", ValueType.FLOAT, pForMissingOnly);
      putIfMatching(editor, mapScaleKey, "1", ValueType.FLOAT, pForMissingOnly);
      putIfMatching(editor, mapCenterXKey, "0", ValueType.FLOAT, pForMissingOnly);
      putIfMatching(editor, mapCenterYKey, "0", ValueType.FLOAT, pForMissingOnly);
      putIfMatching(editor, mapSelectedTypeKey, "", ValueType.STRING, pForMissingOnly);

      // commit now
      editor.commit();
    } 
    catch (Exception ex)
    {
    }
  }
  
  // put value in shared preferences: with false only missing keys are added, with true only existing keys are overwritten
  private void putIfMatching(SharedPreferences.Editor pEditor, String pKey, String pValue, ValueType pValueType, boolean pForMissingOnly)
  {
    // add missing key or overwrite existing key
    if (!prefs.contains(pKey) && !pForMissingOnly || prefs.contains(pKey) && pForMissingOnly) 
    {
      // Parsing happens here, so a default that does not fit its type, such as "x" for INT, throws
      // NumberFormatException up to resetPreferences. Its catch then skips the commit and none of
      // the queued puts are saved.
      if (pValueType == ValueType.STRING)
      {
        pEditor.putString(pKey, pValue);
      } else
      if (pValueType == ValueType.INT)
      {
        pEditor.putInt(pKey, Integer.parseInt(pValue));
      } else
      if (pValueType == ValueType.BOOLEAN)
      {
        pEditor.putBoolean(pKey, Boolean.parseBoolean(pValue));
      } else
      if (pValueType == ValueType.LONG)
      {
        pEditor.putLong(pKey, Long.parseLong(pValue));
      }
      else
        if (pValueType == ValueType.FLOAT)
        {
          pEditor.putFloat(pKey, Float.parseFloat(pValue));
        }

    }
  }  
  
  // set float preference
  public void setFloatPreference(String pKey, float pValue)
  {
    try
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // A missing key makes this a silent no-op, so resetPreferences(false) must have created the
      // key first; setIntPreference and setLongPreference follow the same rule.
      if (prefs.contains(pKey))
      {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(pKey, pValue);
        // commit now
        editor.commit();
      }
    } 
    catch (Exception ex)
    {
    }
  }

  // get float preference
  public float getFloatPreference(String pKey)
  {
    try
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // check
      if (prefs.contains(pKey))
      {
        // If the key holds another type, getFloat throws ClassCastException and the catch returns
        // 0, the same as for a missing key, so 0 cannot tell a stored zero from an absent key.
        return prefs.getFloat(pKey, 0);
      } else
      {
        return 0;
      }
    } 
    catch (Exception ex)
    {
      return 0;
    }
  }
  
  // set int preference
  public void setIntPreference(String pKey, int pValue)
  {
    try
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      if (prefs.contains(pKey))
      {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(pKey, pValue);
        // commit now
        editor.commit();
      }
    } 
    catch (Exception ex)
    {
    }
  }

  // get int preference
  public int getIntPreference(String pKey)
  {
    try
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // check
      if (prefs.contains(pKey))
      {
        return prefs.getInt(pKey, 0);
      } else
      {
        return 0;
      }
    } 
    catch (Exception ex)
    {
      return 0;
    }
  }

  // set long preference
  public void setLongPreference(String pKey, long pValue)
  {
    try
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      if (prefs.contains(pKey))
      {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(pKey, pValue);
        // commit now
        editor.commit();
      }
    } 
    catch (Exception ex)
    {
    }
  }

  // get long preference
  public long getLongPreference(String pKey)
  {
    try
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // check
      if (prefs.contains(pKey))
      {
        return prefs.getLong(pKey, 0);
      } else
      {
        return 0;
      }
    } 
    catch (Exception ex)
    {
      return 0;
    }
  }

  // set string preference
  public void setStringPreference(String pKey, String pValue)
  {
    try
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Unlike the other setters, this writes whether or not the key exists, so it can create new
      // string keys.
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(pKey, pValue);
      // commit now
      editor.commit();
    } 
    catch (Exception ex)
    {
    }
  }

  // get string preference, empty if the key is missing
  public String getStringPreference(String pKey, String pDefaultValue)
  {
    try
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      if (prefs.contains(pKey))
      {
        // pDefaultValue is passed only on this path, where the key exists; a missing key or a
        // failure returns an empty string rather than pDefaultValue.
        return prefs.getString(pKey, pDefaultValue);
      } else
      {
        return "";
      }
    } 
    catch (Exception ex)
    {
      return "";
    }
  }
}
