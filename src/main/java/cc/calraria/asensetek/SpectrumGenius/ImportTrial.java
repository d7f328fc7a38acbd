/*
 * Imports one saved trial from a JSON text file into the local database. The file is read whole
 * and parsed, then turned into manufacturer, agent, product, trial, measurement, radar-point and
 * spectrum-point rows. These are inserted in that order because each later row refers to an
 * earlier one. Optional fields fall back to derived values or defaults, while a missing required
 * field logs the error and ends the import. The ini file is used only for its name, to recover a
 * timestamp, and the image file only for its path; rows inserted before a failure stay in the
 * database.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImportTrial {
    /**
     * Returns silently when txtFile is null, and every exception is logged under the ImportTrial
     * tag rather than thrown, so callers cannot tell a finished import from one that stopped
     * partway.
     */
    public void ImportTrialByFile(File iniFile, File txtFile, File imageFile){
        Date now = new Date();

        if(txtFile==null)
            return;

        try {
            //read trial info
            FileInputStream inputFile = new FileInputStream(txtFile);
            InputStreamReader isr = new InputStreamReader(inputFile);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;

            Trial trial = new Trial(null);
            Product product = new Product(null);

            // Lines are rejoined with newlines so the whole file parses as one JSON object;
            // content that is not a JSON object throws and reaches the outer catch.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            JSONObject dataJSonTrial = new JSONObject(sb.toString());

            // timestamp from the record, else parsed from the ini file name, else now
            Date timestamp;
            try {
                long lTimestamp = dataJSonTrial.getLong("timestamp");
                // The record stores seconds since the epoch, while Date takes milliseconds.
                lTimestamp *= 1000;
                timestamp = new Date(lTimestamp);

            } catch (Exception e) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
                    String mt = dataJSonTrial.getString("measurement_type") + "-";
                    // The ini name must hold "<measurement_type>-" followed by yyyyMMdd-HHmmss
                    // text and then ".ini"; the last occurrence of the marker is used. Without the
                    // marker the import time is used, and a null iniFile, a missing
                    // measurement_type or unparsable text ends the import.
                    if(iniFile.getName().lastIndexOf(mt)>=0)
                        timestamp = sdf.parse(iniFile.getName().substring(iniFile.getName().lastIndexOf(mt) + mt.length(), iniFile.getName().lastIndexOf(".ini")));
                    else timestamp = now;
                } catch (Exception e2) {
                    Log.i("ImportTrial", "import exception=" + e2.getMessage());
                    return;
                }
            }


            try {

                Manufacturer manufacturer = null;
                Agent agent = null;

                // getString throws when manufacturer or agent is absent, which ends the import
                // through the catch below; an empty string instead leaves that reference null.
                String strmanufacturer = dataJSonTrial.getString("manufacturer");
                if(strmanufacturer.length()>0) {

                    // Reuses the first manufacturer with exactly this name and inserts a new one
                    // only when none matches, so repeated imports share one row.
                    List<Manufacturer> lstmanufacturer = S.daoSession.getManufacturerDao().queryBuilder().where(ManufacturerDao.Properties.Name.eq(strmanufacturer)).list();
                    if (lstmanufacturer.size() > 0) {
                        manufacturer = lstmanufacturer.get(0);
                    } else {
                        manufacturer = new Manufacturer(null, strmanufacturer);
                        S.daoSession.getManufacturerDao().insert(manufacturer);
                    }
                }

                String stragent =dataJSonTrial.getString("agent");
                if(stragent.length()>0) {

                    // Agents follow the same find-or-insert rule as manufacturers.
                    List<Agent> lstAgent = S.daoSession.getAgentDao().queryBuilder().where(AgentDao.Properties.Name.eq(stragent)).list();
                    if (lstAgent.size() > 0) {
                        agent = lstAgent.get(0);
                    } else {
                        agent = new Agent(null, stragent);
                        S.daoSession.getAgentDao().insert(agent);
                    }
                }

                try {
                    // Without product_name, the product is named after the trial timestamp,
                    // formatted as y/M/d HH:mm:ss.
                    product.setName(dataJSonTrial.getString("product_name"));
                } catch (Exception e) {
                    try {
                        Log.i("ImportTrial", "import exception=" + e.getMessage());
                        SimpleDateFormat sdf = new SimpleDateFormat("y/M/d HH:mm:ss");
                        product.setName(sdf.format(timestamp));
                    } catch (Exception e2) {
                        Log.i("ImportTrial", "import exception=" + e2.getMessage());
                        return;
                    }
                }
                product.setManufacturer(manufacturer);
                // A new product is inserted on every import, even when one with the same name
                // exists, and before the trial so the trial can point at it.
                S.daoSession.getProductDao().insert(product);

                trial.setAgent(agent);
                trial.setProduct(product);



                // Maps single, multiple and continuous to types 0, 1 and 2; any other value leaves
                // the type unset, and a missing key ends the import.
                if(dataJSonTrial.getString("measurement_type").equals("single")) trial.setType(0);
                if(dataJSonTrial.getString("measurement_type").equals("multiple")) trial.setType(1);
                if(dataJSonTrial.getString("measurement_type").equals("continuous")) trial.setType(2);


                // No image gives an empty path rather than null.
                if(imageFile==null) trial.setImagePath("");
                else trial.setImagePath(imageFile.getAbsolutePath());

                trial.setTimestamp(timestamp);

            } catch (Exception e) {
                Log.i("ImportTrial", "import exception=" + e.getMessage());
                return;
            }

            try {
                trial.setFilename(dataJSonTrial.getString("filename"));
            } catch (Exception e) {
                try{
                    Log.i("ImportTrial", "import exception=" + e.getMessage());
                    String mt = "-"+dataJSonTrial.getString("measurement_type");
                    // The fallback filename is the txt name before "-<measurement_type>": for
                    // "lamp-single.txt" with type single it is "lamp". If the marker is absent or
                    // starts the name, the filename is empty.
                    trial.setFilename(txtFile.getName().indexOf(mt)>0?txtFile.getName().substring(0,txtFile.getName().indexOf(mt)):"");
                }catch (Exception e2){
                    Log.i("ImportTrial", "import exception=" + e2.getMessage());
                    return;
                }
            }



            try {
                // All keys in this block share one try, so the first missing key skips the rest,
                // and values set before it are kept unless the catch overwrites them.
                trial.setTemperature((float) dataJSonTrial.getDouble("temperature"));
                trial.setHumidity((float) dataJSonTrial.getDouble("humidity"));

                trial.setDistance((float) dataJSonTrial.getDouble("distance"));

                trial.setLampWarmingTime((float) dataJSonTrial.getDouble("lampWarmingTime"));
                trial.setWithBackgroundLight(dataJSonTrial.getBoolean("withBackgroundLight"));

                trial.setLatitude(dataJSonTrial.getString("latitude"));
                trial.setLongitude(dataJSonTrial.getString("longitude"));

                trial.setSelectedParams(dataJSonTrial.getString("selectedParams"));

                trial.setActiveEllipse(dataJSonTrial.getInt("activeEllipse"));
                trial.setActiveQuad(dataJSonTrial.getInt("activeQuad"));
                trial.setHasSavedImages(dataJSonTrial.getBoolean("hasSavedImages"));




            } catch (Exception e) {
                try {
                    Log.i("ImportTrial", "import exception=" + e.getMessage());
                    // The four numeric readings become -999, location becomes empty, and
                    // selectedParams is rebuilt from the default parameter list for the
                    // measurement type, joined with colons. withBackgroundLight, activeEllipse,
                    // activeQuad and hasSavedImages are not reset here.
                    trial.setTemperature(-999);
                    trial.setHumidity(-999);
                    trial.setDistance(-999);
                    trial.setLampWarmingTime(-999);

                    String[] pamarStrlist = S.getChooseParameters(dataJSonTrial.getString("measurement_type"), false);
                    String pamarStr = StringUtils.join(pamarStrlist,":");
                    trial.setSelectedParams(pamarStr);

                    trial.setLatitude("");
                    trial.setLongitude("");

                } catch (Exception e2) {
                    Log.i("ImportTrial", "import exception=" + e2.getMessage());
                    return;

                }
            }

            try {
                // Missing notes are only logged; notes stay unset and the import carries on.
                trial.setNotes(dataJSonTrial.getString("notes"));
            } catch (Exception e) {
                try {
                    Log.i("ImportTrial", "import exception=" + e.getMessage());
                } catch (Exception e2) {
                    Log.i("ImportTrial", "import exception=" + e2.getMessage());
                    return;
                }
            }


            // The trial is inserted before its measurements, which link to it through setTrial
            // below.
            S.daoSession.getTrialDao().insert(trial);

            //insert measurement


            {
                // data_points is a string holding a JSON array, and each nested point or array
                // inside it is again a string that is parsed separately. A missing required key
                // anywhere in this block reaches the outer catch, so the remaining data points are
                // skipped and the close call below is not reached.
                String str = dataJSonTrial.getString("data_points");
                JSONArray rootArray = new JSONArray(str);

                for( int i = 0; i < rootArray.length(); i++ ) {

                    JSONObject cie1931 = new JSONObject(rootArray.getJSONObject(i).getString("cie1931Point"));
                    JSONObject cie1976 = new JSONObject(rootArray.getJSONObject(i).getString("cie1976Point"));
                    JSONObject waveLength = new JSONObject(rootArray.getJSONObject(i).getString("waveLengthInfo"));
                    JSONArray arrayPoints = new JSONArray(rootArray.getJSONObject(i).getString("spectrumPoints"));
                    JSONArray arrayRadarPoints = new JSONArray(rootArray.getJSONObject(i).getString("radarPoints"));

                    Measurement measurement = new Measurement((Long) null);
                    measurement.setIntegrationTime(rootArray.getJSONObject(i).getInt("integrationTime"));
                    long lTimestamp = rootArray.getJSONObject(i).getLong("timestamp");
                    // Seconds to milliseconds, as for the trial timestamp.
                    lTimestamp *= 1000;
                    measurement.setTimestamp(new Date(lTimestamp));
                    measurement.setRawPeak(rootArray.getJSONObject(i).getInt("rawPeak"));
                    measurement.setSpectrumPeak((float) rootArray.getJSONObject(i).getDouble("spectrumPeak"));
                    measurement.setSubBackground(rootArray.getJSONObject(i).getInt("subbackground"));
                    measurement.setTemperature((float) rootArray.getJSONObject(i).getDouble("temperature"));
                    measurement.setCri((float) rootArray.getJSONObject(i).getDouble("cri"));
                    measurement.setLux((float) rootArray.getJSONObject(i).getDouble("lux"));
                    measurement.setFootCandle((float) rootArray.getJSONObject(i).getDouble("footCandle"));
                    measurement.setPurity((float) rootArray.getJSONObject(i).getDouble("purity"));
                    measurement.setRe((float) rootArray.getJSONObject(i).getDouble("re"));
                    measurement.setCqs((float) rootArray.getJSONObject(i).getDouble("cqs"));
                    measurement.setDuv((float) rootArray.getJSONObject(i).getDouble("duv"));
                    measurement.setSPratio((float) rootArray.getJSONObject(i).getDouble("spratio"));
                    measurement.setX((float) cie1931.getDouble("x"));
                    measurement.setY((float) cie1931.getDouble("y"));
                    measurement.setU((float) cie1976.getDouble("u"));
                    measurement.setV((float) cie1976.getDouble("v"));
                    measurement.setDominantWavelength((float) waveLength.getDouble("dominant"));
                    measurement.setPeakWavelength((float) waveLength.getDouble("peak"));


                    try {
                        // ppfd is optional and defaults to 0.
                        measurement.setPPFD((float) rootArray.getJSONObject(i).getDouble("ppfd"));
                    } catch (Exception e) {
                        try {
                            Log.i("ImportTrial", "import exception=" + e.getMessage());
                            measurement.setPPFD(0f);

                        } catch (Exception e2) {
                            Log.i("ImportTrial", "import exception=" + e2.getMessage());
                            return;
                        }
                    }

                    try {
                        // tlciQa and gai are read together, so if either is missing both become 0,
                        // including a tlciQa that was already read.
                        measurement.setTLCIQa((float) rootArray.getJSONObject(i).getDouble("tlciQa"));
                        measurement.setGAI((float) rootArray.getJSONObject(i).getDouble("gai"));
                    } catch (Exception e) {
                        try {
                            Log.i("ImportTrial", "import exception=" + e.getMessage());
                            measurement.setTLCIQa(0f);
                            measurement.setGAI(0f);

                        } catch (Exception e2) {
                            Log.i("ImportTrial", "import exception=" + e2.getMessage());
                            return;
                        }
                    }

                    //flicker
                    try{
                        // Flicker values follow the same all-or-nothing rule: a missing key sets
                        // all three to 0, without logging.
                        measurement.setFlickerPerecnt((float)rootArray.getJSONObject(i).getDouble("flickerPercent"));
                        measurement.setFlickerIndex((float)rootArray.getJSONObject(i).getDouble("flickerIndex"));
                        measurement.setFlickerFrequency((float)rootArray.getJSONObject(i).getDouble("flickerFrequency"));
                    }catch (Exception e){
                        try {
                            measurement.setFlickerPerecnt(0f);
                            measurement.setFlickerIndex(0f);
                            measurement.setFlickerFrequency(0f);

                        } catch (Exception e2) {
                            Log.i("ImportTrial", "import exception=" + e2.getMessage());
                            return;
                        }

                    }


                    measurement.setTrial(trial);

                    // The measurement is inserted first so that getId returns the id its radar and
                    // spectrum points store.
                    S.daoSession.getMeasurementDao().insert(measurement);


                    // Reads elements 1 through 15 of the radar array, each keyed R1 to R15 by its
                    // own index, so the array needs at least 16 elements and element 0 is not
                    // read. The stored order runs from 0 for R1 to 14 for R15.
                    for( int j=1; j<=15; j++ ) {
                        float val = (float) arrayRadarPoints.getJSONObject(j).getDouble("R"+j);
                        RadarPoint radarPoint = new RadarPoint(null, j-1, "R"+j, val, measurement.getId());
                        S.daoSession.getRadarPointDao().insert(radarPoint);
                    }

                    // Reads exactly 401 spectrum elements, with element j keyed by its wavelength
                    // 380+j, so wavelengths run from 380 to 780 (j = 400 gives key "780"); a
                    // shorter array throws.
                    for( int j=0; j<401; j++ ) {
                        JSONObject obj = arrayPoints.getJSONObject(j);
                        float val;

                        val = (float) obj.getDouble(String.valueOf(380+j));
                        SpectrumPoint spectPoint = new SpectrumPoint(null, val, (float)(380+j), measurement.getId());
                        S.daoSession.getSpectrumPointDao().insert(spectPoint);
                    }

                }
                reader.close();
            }
        } catch (Exception e) {
            Log.i("ImportTrial", "import exception="+e.getMessage());
        }
    }
}
