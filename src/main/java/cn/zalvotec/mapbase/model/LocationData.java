/*
 * Mutable holder for one located point: its coordinates, accuracy radius, address parts and a poi
 * id, all in public fields with no validation.
 */
package cn.zalvotec.mapbase.model;

public class LocationData {
    public String coorType;
    public int locType;
    public double Latitude;
    public double Longitude;
    public float radius;
    public String addrStr;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public String pid;//poi id

    public LocationData(){

    }
    public LocationData(double Latitude,double Longitude){
        this.Latitude = Latitude;
        this.Longitude = Longitude;
    }

    /**
     * Compares only latitude and longitude by exact double equality and ignores every other field.
     * The parameter type is LocationData, not Object, so hash-based collections do not call this
     * method. A null argument throws on the field access.
     */
    public boolean equals(LocationData locationData){
        if(locationData.Latitude==Latitude&&locationData.Longitude==Longitude){
            return true;
        }
        return false;
    }

}
