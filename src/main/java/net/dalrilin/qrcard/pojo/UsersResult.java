/*
 * Top-level wrapper whose "result" JSON array Gson decodes into UsersPojo objects; getValues
 * returns that list, or null when the key is absent.
 */
package net.dalrilin.qrcard.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersResult {
    @SerializedName("result")
    @Expose
    private List<UsersPojo> values;

    public UsersResult(List<UsersPojo> values) {
        this.values = values;
    }

    public List<UsersPojo> getValues(){
        return values;
    }
}
