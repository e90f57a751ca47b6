/*
 * Fetches the current measurements for the saved sensor id and stores each reading through
 * UtilTools under its name plus the id, followed by a reading timestamp. Fields missing from the
 * response are stored as 0. It returns false when the fetch fails (nothing is stored) or when the
 * response cannot be parsed. Readings are saved one by one, so values saved before a failure stay.
 */
package com.symezo.android.informator;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAIRParam  {
    /**
     * Set by doInBackground; GetParam needs it and must run only after it is set.
     */
    private Context contex=null;

    /**
     * Runs on the calling thread and uses the service's application context.
     */
    public Boolean doInBackground(AlarmSchedulingService alarmSchedulingService) {
        this.contex = alarmSchedulingService.getApplicationContext();
        return GetParam();
    }

    private Boolean GetParam()
    {
        try {
            int id = UtilTools.ReadSave(this.contex);
            JSONObject jsonObject;
            try {
                String apiKey = "YOUR_AIRLY_API_KEY";
                GetJson getJson = new GetJson();
                // A null result counts as failure and returns before any value is stored.
                jsonObject = getJson.getJSONObjectFromURL("https://airapi.airly.eu/v1/sensor/measurements?sensorId="+Integer.toString(id), apiKey);
                if (jsonObject == null)
                    return false;
            }
            catch(Exception e)
            {

                Log.d("INFORMATOR", e.toString());
                return false;
            }
            Double pm1=0.0,pm25=0.0,pm10=0.0,pressure=0.0,temperature=0.0,humidity=0.0;
            int pollutionLevel=0;
            try {

                // getJSONObject throws JSONException when "currentMeasurements" is absent, so
                // nothing is stored in that case.
                JSONObject obj = jsonObject.getJSONObject("currentMeasurements");
                pm1 = hasDoubleValue(obj, "pm1");
                UtilTools.SaveIdParam("pm1"+id,pm1.floatValue(),this.contex);
                pm10 = hasDoubleValue(obj, "pm10");
                UtilTools.SaveIdParam("pm10"+id,pm10.floatValue(),this.contex);
                pm25 = hasDoubleValue(obj, "pm25");
                UtilTools.SaveIdParam("pm25"+id,pm25.floatValue(),this.contex);
                // Pa to hPa
                pressure = hasDoubleValue(obj, "pressure")*0.01;
                // For example 101325 * 0.01 = 1013.25, which the notification truncates to 1013.
                UtilTools.SaveIdParam("pressure"+id,pressure.floatValue(),this.contex);
                humidity = hasDoubleValue(obj, "humidity");
                UtilTools.SaveIdParam("humidity"+id,humidity.floatValue(),this.contex);
                temperature = hasDoubleValue(obj, "temperature");
                UtilTools.SaveIdParam("temperature"+id,temperature.floatValue(),this.contex);
                pollutionLevel = hasIntValue(obj, "pollutionLevel");
                // The level is stored as an int through SaveIdParam2, unlike the float readings
                // above.
                UtilTools.SaveIdParam2("pollutionLevel"+id,pollutionLevel,this.contex);
            } catch (JSONException e) {
                Log.d("INFORMATOR", e.toString());
                return false;
            }
            // Written only after every reading has been parsed, under "DataOdczytu" plus the id.
            String datastr=getCurrentTimeStamp();
            if(datastr!=null)
                UtilTools.SaveIdData("DataOdczytu"+Integer.toString(id),datastr,this.contex);
            return true;
        }
        catch (Exception e) {
            // Any other failure returns false without logging.
            return false;
        }
    }
    public static String getCurrentTimeStamp() {
        try {

            // Uses the default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTimeStamp = dateFormat.format(new Date()); // Find todays date

            return currentTimeStamp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private Double hasDoubleValue(JSONObject obj, String key) throws JSONException {
        // A missing key gives 0.0; a value that is present but not numeric gives NaN from
        // optDouble.
        return obj.has(key) ? obj.optDouble(key) : 0.0;
    }

    private int hasIntValue(JSONObject obj, String key) throws JSONException {
        // optInt gives 0 for a missing key or a value that is not a number.
        return obj.has(key) ? obj.optInt(key) : 0;
    }
}
