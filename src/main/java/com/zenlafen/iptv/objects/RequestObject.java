/*
 * Builds the body of a request that carries a mode and code plus device identifiers, and turns it
 * into JSON with Gson. Each constructor fills the device fields the same way from AppUtils and
 * Build, then adds its own extra ids; Demand and LiveError start from the three-argument form and
 * add title, or stream and error. Fields left unset stay null and are dropped from the JSON
 * output.
 */
package com.zenlafen.iptv.objects;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.zenlafen.iptv.util.AppUtils;

public class RequestObject
{

    String mode;
    String code;
    String mac;
    String sn;
    String chipid;
    String model;
    String firmware_ver;
    String catid;
    String movie_id;
    String series_id;
    String title;
    String stream;
    String error;

    public RequestObject()
    {
    }

    /**
     * Logs mode, mac, sn and model at error level. On API 26 or newer sn comes from
     * AppUtils.getSerialNumber; below that it takes a second getMacAddress2 result. chipid is
     * empty text rather than null, so it still appears in JSON; firmware_ver holds what
     * AppUtils.getDeviceImei returns.
     */
    public RequestObject(Context context, String mode, String code)
    {
        this.mode = mode;
        Log.e("MODE", mode);
        this.code = code;
        this.mac = AppUtils.getMacAddress2(context);
        Log.e("MAC", mac);
        this.sn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? AppUtils.getSerialNumber(context) : AppUtils.getMacAddress2(context);
        Log.e("SN", sn);

        this.chipid = "";
        this.model = AppUtils.getDeviceName();
        Log.e("model", model);
        this.firmware_ver = AppUtils.getDeviceImei(context);
    }

    /**
     * Fills the same device fields as the three-argument form, without logging, and adds catid.
     */
    public RequestObject(Context context, String mode, String code, String catid)
    {
        this.mode = mode;
        this.code = code;
        this.mac = AppUtils.getMacAddress2(context);
        this.sn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? AppUtils.getSerialNumber(context) : AppUtils.getMacAddress2(context);

        this.chipid = "";
        this.model = AppUtils.getDeviceName();
        this.firmware_ver = AppUtils.getDeviceImei(context);
        this.catid = catid;
    }


    /**
     * Takes series_id before movie_id, the reverse of the six-argument form, which takes catid,
     * movie_id, series_id; swapped arguments still compile but send each id under the other key.
     */
    public RequestObject(Context context, String mode, String code, String series_id, String movie_id)
    {
        this.mode = mode;
        this.code = code;
        this.mac = AppUtils.getMacAddress2(context);
        this.sn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? AppUtils.getSerialNumber(context) : AppUtils.getMacAddress2(context);

        this.chipid = "";
        this.model = AppUtils.getDeviceName();
        this.firmware_ver = AppUtils.getDeviceImei(context);
        this.series_id = series_id;
        this.movie_id = movie_id;
    }

    public RequestObject(Context context, String mode, String code, String catid, String movie_id, String series_id)
    {
        this.mode = mode;
        this.code = code;
        this.mac = AppUtils.getMacAddress2(context);
        this.sn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? AppUtils.getSerialNumber(context) : AppUtils.getMacAddress2(context);

        this.chipid = "";
        this.model = AppUtils.getDeviceName();
        this.firmware_ver = AppUtils.getDeviceImei(context);
        this.catid = catid;
        this.movie_id = movie_id;
        this.series_id = series_id;
    }

    /**
     * Ignores this and returns a new object built from baseContext, so it can be called on any
     * instance, for example new RequestObject().Demand(...); only title is added on top of the
     * device fields.
     */
    public RequestObject Demand(Context baseContext, String mode, String code, String title)
    {
        RequestObject requestObject = new RequestObject(baseContext, mode, code);
        requestObject.title = title;
        return requestObject;
    }


    /**
     * Works like Demand but sets stream and error instead of title.
     */
    public RequestObject LiveError(Context baseContext, String mode, String code, String stream, String error)
    {
        RequestObject requestObject = new RequestObject(baseContext, mode, code);
        requestObject.stream = stream;
        requestObject.error = error;
        return requestObject;
    }

    public String getCatid()
    {
        return catid;
    }

    public String getChipid()
    {
        return chipid;
    }

    public String getCode()
    {
        return code;
    }

    public String getFirmware_ver()
    {
        return firmware_ver;
    }

    /**
     * Gson omits null fields by default, so a request from the catid constructor sends catid but
     * no movie_id, series_id, title, stream or error.
     */
    public String getJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getMac()
    {
        return mac;
    }

    public String getMode()
    {
        return mode;
    }

    public String getModel()
    {
        return model;
    }

    public String getSn()
    {
        return sn;
    }

    public void setCatid(String catid)
    {
        this.catid = catid;
    }

    public void setChipid(String chipid)
    {
        this.chipid = chipid;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setFirmware_ver(String firmware_ver)
    {
        this.firmware_ver = firmware_ver;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public void setSn(String sn)
    {
        this.sn = sn;
    }


    /**
     * Lists all thirteen fields and prints unset ones as the text null.
     */
    @Override
    public String toString()
    {
        return "RequestObject{" +
                "mode='" + mode + '\'' +
                ", code='" + code + '\'' +
                ", mac='" + mac + '\'' +
                ", sn='" + sn + '\'' +
                ", chipid='" + chipid + '\'' +
                ", model='" + model + '\'' +
                ", firmware_ver='" + firmware_ver + '\'' +
                ", catid='" + catid + '\'' +
                ", movie_id='" + movie_id + '\'' +
                ", series_id='" + series_id + '\'' +
                ", title='" + title + '\'' +
                ", stream='" + stream + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}
