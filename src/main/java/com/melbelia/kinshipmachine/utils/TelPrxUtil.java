/*
 * Reads the whole asset into a string in 1 KB chunks, then lets Gson map it onto CountryTelDto
 * objects.
 */
package com.melbelia.kinshipmachine.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbelia.kinshipmachine.dto.CountryTelDto;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the countries and their dial codes from assets/country.json.
 */
public class TelPrxUtil {

    public static List<CountryTelDto> getTelList(Context context) {
        StringBuilder sb = new StringBuilder();
        try (InputStream is = context.getAssets().open("country.json");
             Reader reader = new InputStreamReader(is, "UTF-8")) {
            char[] buf = new char[1024];
            int len;
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns an empty, modifiable list.
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type, so Gson builds CountryTelDto objects; an empty
        // file yields null and malformed JSON throws JsonSyntaxException.
        return new Gson().fromJson(sb.toString(), new TypeToken<List<CountryTelDto>>() {
        }.getType());
    }
}
