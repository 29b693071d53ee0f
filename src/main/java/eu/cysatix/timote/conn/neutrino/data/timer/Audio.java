/*
 * Holds four apids strings named conf, std, alt and ac3 as part of the timer data. Each has a
 * plain getter and setter with no parsing or validation. All four stay strings and start null
 * until set.
 */
package eu.cysatix.timote.conn.neutrino.data.timer;

public class Audio {

private String apids_conf;
private String apids_std;
private String apids_alt;
private String apids_ac3;

public String getApids_conf() {
return apids_conf;
}

public void setApids_conf(String apids_conf) {
this.apids_conf = apids_conf;
}

public String getApids_std() {
return apids_std;
}

public void setApids_std(String apids_std) {
this.apids_std = apids_std;
}

public String getApids_alt() {
return apids_alt;
}

public void setApids_alt(String apids_alt) {
this.apids_alt = apids_alt;
}

public String getApids_ac3() {
return apids_ac3;
}

public void setApids_ac3(String apids_ac3) {
this.apids_ac3 = apids_ac3;
}

}
