/*
 * Builds the effective Hadoop configuration of two directories and reports how they differ. Each
 * directory's configuration starts from default resources and is then overlaid with that
 * directory's site files, and the result is flattened into a key/value map. main sorts every key
 * of the two maps into one of four shared static sets: same value, only in the first, only in the
 * second, or differing values. printResult then prints those sets, so it must run after main has
 * filled them.
 */
package cn.uc.hadoop.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

public class ConfDiff {

    /**
     * Passed as plain names, so these resources are looked up on the classpath rather than in the
     * compared directories.
     */
    static List<String>defaultResources = new ArrayList<String>() {
        {
            add("core-default.xml");
            add("hdfs-default.xml");
            add("mapred-default.xml");
            add("yarn-default.xml");
        }
    };

    /**
     * Site files read from each compared directory; added after the defaults, so a key set in both
     * takes the site file's value.
     */
    static List<String> wantResources = new ArrayList<String>() {
        {
            add("core-site.xml");
            add("hdfs-site.xml");
            add("mapred-site.xml");
            add("yarn-site.xml");
            add("hive-site.xml");
            add("hbase-site.xml");
        }
    };

    /**
     * Passing false to Configuration skips Hadoop's automatic default loading, so only the
     * resources added below contribute keys.
     */
    public static Map<String, String> getConfigurationMapFromDir(String dir) {
        Configuration conf = new Configuration(false);
        for(String resource : defaultResources) {
            conf.addResource(resource);
        }
        for(String resource : wantResources) {
            String fileName = new File(dir).getAbsolutePath() + "/" + resource;
            conf.addResource(new Path("file://" + fileName));
        }
        Map<String, String> map = new HashMap<String, String>();
        for(Map.Entry<String, String> entry : conf) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    /**
     * Reads the static sets rather than the maps passed in, so main must have classified the keys
     * first.
     */
    public static void printResult(String in1,
                                   String in2,
                                   Map<String,String> map1,
                                   Map<String,String> map2) {
        System.out.println("same:" + same.size());
        System.out.println("only " + in1 + " :" + conf1Only.size());
        for(String key : conf1Only) {
            System.out.println("\t " + key + " : " + map1.get(key));
        }
        System.out.println("only " + in2 + " :" + conf2Only.size());
        for(String key : conf2Only) {
            System.out.println("\t " + key + " : " + map2.get(key));
        }
        System.out.println("diff :" + conf1Diff2.size());
        for(String key : conf1Diff2) {
            System.out.println("\t " + key + " : (" + map1.get(key) + ") -- (" + map2.get(key) + ")");
        }
    }

    /**
     * TreeSets keep keys sorted for printing, and being static they accumulate across runs unless
     * cleared.
     */
    public static Set<String> same = new TreeSet<String>();
    public static Set<String> conf1Only = new TreeSet<String>();
    public static Set<String> conf2Only = new TreeSet<String>();
    public static Set<String> conf1Diff2 = new TreeSet<String>();

    public static void main(String[] args) {
        try{
            if (args.length < 2) {
                System.out.println("Usage: inputpath1 inputpath2");
                return;
            }
            String in1 = args[0];
            String in2 = args[1];
            Map<String, String> map1 = getConfigurationMapFromDir(in1);
            Map<String, String> map2 = getConfigurationMapFromDir(in2);
            // A null lookup counts as absent, and values are compared with equals, so "1" and "01"
            // are reported as different.
            for(Map.Entry <String,String> entry : map1.entrySet()) {
                String key = entry.getKey();
                String value2 = map2.get(key);
                if (value2 == null){
                    conf1Only.add(key);
                } else {
                    if (entry.getValue().equals(value2)) {
                        same.add(key);
                    } else {
                        conf1Diff2.add(key);
                    }
                }
            }
            // Keys present in both maps were already classified above, so this pass only records
            // keys missing from map1.
            for(Map.Entry <String,String> entry : map2.entrySet()) {
                String key = entry.getKey();
                if(map1.get(key) == null) {
                    conf2Only.add(key);
                }
            }
            printResult(in1, in2, map1, map2);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
