/*
 * Plain data holder for one district statistics row parsed from JSON, with hierarchy fields and
 * per-category counts.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

public class DistrictsModel {
    public int HasChild;
    public int DParentId;
    public int DistrictId;
    public int LBOCount;
    public int SHRCount;
    public int VSCount;
    public int DistrictLevel;
    public int SBTCount;
    public int TotalCount;
    public int SBPCount;
    public String Code;
    public int CoughCount;
    public String DistrictName;

}
