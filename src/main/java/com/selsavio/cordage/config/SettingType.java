/*
 * Lists the encodings a setting can be saved in, each printed as its three-letter id.
 */
package com.selsavio.cordage.config;

enum SettingType{
    BASE64_GZIP_SERIALIZED("BGS"),
    DBSTRING("DBS"),
    JSON_SERIALIZABLE("CLS"),
    ;

    String id;
    SettingType(String id){
        this.id = id;
    }

    @Override
    public String toString(){
        return id;
    }
}
