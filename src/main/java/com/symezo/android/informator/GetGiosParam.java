/*
 * Fetches two station measurement series, ozone and NO2, using ids saved through UtilTools. It
 * fetches both before parsing either. For each series it stores the first entry whose value is not
 * null, keyed by the id string itself, or -1 when no entry has a value. If a fetch fails, it
 * returns false and leaves the stored values as they were. If a failure occurs after both fetches,
 * it stores -1 for both and returns false.
 */
package com.symezo.android.informator;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGiosParam {
    private Context contex=null;

    public Boolean doInBackground(AlarmSchedulingService alarmSchedulingService) {
        this.contex = alarmSchedulingService.getApplicationContext();
        return GetParam();
    }

    private Boolean GetParam()
    {
        // Each id is appended to the URL as it is and also serves as the storage key that
        // AlarmSchedulingService reads.
        String idO3Str=UtilTools.ReadSaveGiosO3(this.contex);
        String idNO2Str=UtilTools.ReadSaveGiosNO2(this.contex);
        JSONObject jsonObject=null,jsonObject2=null;
        try {
            try {
                String urlII = "http://api.gios.gov.pl/pjp-api/rest/data/getData/"+idO3Str;
                GetJson getJson = new GetJson();
                // No API key is sent for these requests.
                jsonObject = getJson.getJSONObjectFromURL(urlII, null);
                // Returning here leaves both stored values from the last run unchanged.
                if (jsonObject == null)
                    return false;
            } catch (Exception e) {

                Log.d("INFORMATOR", e.toString());
                return false;
            }
            try {
                String urlII = "http://api.gios.gov.pl/pjp-api/rest/data/getData/"+idNO2Str;
                GetJson getJson = new GetJson();
                jsonObject2 = getJson.getJSONObjectFromURL(urlII, null);
                if (jsonObject2 == null)
                    return false;
            } catch (Exception e) {

                Log.d("INFORMATOR", e.toString());
                return false;
            }


            Double value=null;
            try {

                // take the first non-null measurement
                JSONArray objArr = jsonObject.getJSONArray("values");
                String dateStr;
                // The array's order decides which value wins. For example, values null, 41.2, 39.0
                // store 41.2.
                for (int i = 0; i < objArr.length(); i++) {
                    JSONObject objV= objArr.getJSONObject(i);
                    // getString throws JSONException when an entry has no "date", which sends both
                    // series to -1.
                    dateStr = objV.getString("date");
                    if(!objV.isNull("value"))
                    { value=objV.getDouble("value");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // parse throws ParseException for a date that does not fit the pattern;
                        // the outer catch then stores -1 for both.
                        Date date = dateFormat.parse(dateStr);
                        break;
                    }
                }
                if(value!=null)
                    UtilTools.SaveIdParam(idO3Str,value.floatValue(),this.contex);
                else
                    UtilTools.SaveIdParam(idO3Str,-1.0f,this.contex);
                // value is reused for NO2 and must be reset here, or a missing NO2 series would store
                // the O3 reading.
                value=null;
                 objArr = jsonObject2.getJSONArray("values");
                for (int i = 0; i < objArr.length(); i++) {
                    JSONObject objV= objArr.getJSONObject(i);
                    dateStr = objV.getString("date");
                    if(!objV.isNull("value"))
                    { value=objV.getDouble("value");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = dateFormat.parse(dateStr);
                        break;
                    }
                }
                if(value!=null)
                    UtilTools.SaveIdParam(idNO2Str,value.floatValue(),this.contex);
                else
                    UtilTools.SaveIdParam(idNO2Str,-1.0f,this.contex);

            } catch (JSONException e) {
                // Reached when, for example, a response has no "values" array. The ozone value may
                // already be saved, but it is overwritten with -1 here.
                Log.d("INFORMATOR", e.toString());
                UtilTools.SaveIdParam(idO3Str,-1.0f,this.contex);
                UtilTools.SaveIdParam(idNO2Str,-1.0f,this.contex);
                return false;
            }

            return true;
        }
        catch (Exception e) {
            // Catches non-JSON failures such as ParseException and applies the same -1 marking to
            // both series.
            UtilTools.SaveIdParam(idO3Str,-1.0f,this.contex);
            UtilTools.SaveIdParam(idNO2Str,-1.0f,this.contex);

            return false;
        }
    }
    /**
     * Gives the current local time as "yyyy-MM-dd HH:mm:ss", the same as GetAIRParam's helper.
     */
    public static String getCurrentTimeStamp() {
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTimeStamp = dateFormat.format(new Date()); // Find todays date

            return currentTimeStamp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private Double hasDoubleValue(JSONObject obj, String key) throws JSONException {
        // Returns 0.0 for a missing key and NaN for a value that is not numeric.
        return obj.has(key) ? obj.optDouble(key) : 0.0;
    }

    private int hasIntValue(JSONObject obj, String key) throws JSONException {
        return obj.has(key) ? obj.optInt(key) : 0;
    }

}
