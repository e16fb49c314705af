package com.ellerix.cloudcenter.api;

/**
 * Stand-in for the cloud centre's remote interface of park data reports (PNC JSON reports).
 */
public interface IDataReportService {
    String report(String args);
}
