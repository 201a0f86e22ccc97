// Stand-in for the address-selector library (com.smarttop:address-selector, not served by Maven
// Central): its region dictionary. The library keeps the dictionary in a database on the device;
// this one reads the small region file it ships (region.txt beside this class) once per process
// and keeps it, with the records added through inserddress, in memory.
package com.smarttop.library.db.manager;

import android.content.Context;

import com.smarttop.library.bean.AdressBean;
import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddressDictManager {

    /** Level -> id -> record {id, parentId, code, name}; levels 0 province .. 3 street. */
    private static List<Map<Integer, String[]>> dict;

    /**
     * The context is not used here; the library needs it to open its database on the device.
     */
    public AddressDictManager(Context context) {
        load();
    }

    private static synchronized void load() {
        if (dict != null) {
            return;
        }
        List<Map<Integer, String[]>> levels = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            levels.add(new LinkedHashMap<>());
        }
        // each line: level,id,parentId,code,name (level P, C, D or S)
        try (InputStream in = AddressDictManager.class.getResourceAsStream("/com/smarttop/library/db/region.txt")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(",", 5);
                int level = "PCDS".indexOf(f[0]);
                levels.get(level).put(Integer.parseInt(f[1]), new String[]{f[1], f[2], f[3], f[4]});
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dict = levels;
    }

    /** Adds a region, or replaces the one with its id: under parentId 0 a province, else a city of that province. */
    public void inserddress(AdressBean.ChangeRecordsBean bean) {
        int level = bean.parentId == 0 ? 0 : 1;
        synchronized (AddressDictManager.class) {
            dict.get(level).put(bean.id, new String[]{String.valueOf(bean.id), String.valueOf(bean.parentId),
                    bean.code == null ? String.valueOf(bean.id) : bean.code, bean.name});
        }
    }

    public String getProvince(String code) {
        return nameOf(0, code);
    }

    public String getCity(String code) {
        return nameOf(1, code);
    }

    public String getCounty(String code) {
        return nameOf(2, code);
    }

    public String getStreet(String code) {
        return nameOf(3, code);
    }

    public List<Province> getProvinceList() {
        List<Province> out = new ArrayList<>();
        for (String[] r : children(0, 0)) {
            Province p = new Province();
            p.id = Integer.parseInt(r[0]); p.parentId = Integer.parseInt(r[1]); p.code = r[2]; p.name = r[3];
            out.add(p);
        }
        return out;
    }

    public List<City> getCityList(int provinceId) {
        List<City> out = new ArrayList<>();
        for (String[] r : children(1, provinceId)) {
            City c = new City();
            c.id = Integer.parseInt(r[0]); c.parentId = Integer.parseInt(r[1]); c.code = r[2]; c.name = r[3];
            out.add(c);
        }
        return out;
    }

    public List<County> getCountyList(int cityId) {
        List<County> out = new ArrayList<>();
        for (String[] r : children(2, cityId)) {
            County c = new County();
            c.id = Integer.parseInt(r[0]); c.parentId = Integer.parseInt(r[1]); c.code = r[2]; c.name = r[3];
            out.add(c);
        }
        return out;
    }

    public List<Street> getStreetList(int countyId) {
        List<Street> out = new ArrayList<>();
        for (String[] r : children(3, countyId)) {
            Street s = new Street();
            s.id = Integer.parseInt(r[0]); s.parentId = Integer.parseInt(r[1]); s.code = r[2]; s.name = r[3];
            out.add(s);
        }
        return out;
    }

    private static synchronized List<String[]> children(int level, int parentId) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : dict.get(level).values()) {
            if (Integer.parseInt(r[1]) == parentId) {
                out.add(r);
            }
        }
        return out;
    }

    private static synchronized String nameOf(int level, String code) {
        if (code == null) {
            return null;
        }
        for (String[] r : dict.get(level).values()) {
            if (code.equals(r[2])) {
                return r[3];
            }
        }
        return null;
    }
}
