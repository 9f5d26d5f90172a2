package com.wellavik.portsishaliyikama;

public class lstReports {
    private String reportName;
    public String getReportValue() {
        return reportValue;
    }

    public void setReportValue(String reportValue) {
        this.reportValue = reportValue;
    }

    public int getReportColor() {
        return reportColor;
    }

    public void setReportColor(int reportColor) {
        this.reportColor = reportColor;
    }

    private String reportValue;

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    private int reportColor;

    public lstReports(String name,String value,int color){
        this.reportName = name;
        this.reportValue=value;
        this.reportColor=color;
    }
}
