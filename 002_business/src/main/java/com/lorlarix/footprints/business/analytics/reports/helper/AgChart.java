/*
 * Maps chart type ids to dashboard thumbnail image names. Each chart kind appears twice, once with
 * a "rowChart"-prefixed id and once with a bare id, and both share one image. getById matches ids
 * case-sensitively and falls back to BAR, so it never returns null.
 */
package com.lorlarix.footprints.business.analytics.reports.helper;

public enum AgChart {
    PIE("rowChartPie", "Dashboard.Custom-Pie.png"),
    BAR("rowChartBar", "Dashboard.Custom-Bar.png"),
    LINE("rowChartLine", "Dashboard.Custom-Line.png"),
    
    SPLINE("rowChartSpline", "Dashboard.Custom-Spline.png"),
    SCATTER("rowChartScatter", "Dashboard.Custom-Scatter.png"),
    GAUGE("rowChartGauge", "Dashboard.Custom-Gauge.png"),
    HEATMAP("rowChartHeatmap", "Dashboard.Custom-Heatmap.png"), 
    
    NEW_PIE("Pie", "Dashboard.Custom-Pie.png"),
    NEW_BAR("Bar", "Dashboard.Custom-Bar.png"),
    NEW_LINE("Line", "Dashboard.Custom-Line.png"),
    
    NEW_SPLINE("Spline", "Dashboard.Custom-Spline.png"),
    NEW_SCATTER("Scatter", "Dashboard.Custom-Scatter.png"),
    NEW_GAUGE("Gauge", "Dashboard.Custom-Gauge.png"),
    NEW_HEATMAP("Heatmap", "Dashboard.Custom-Heatmap.png"); 

    private String _id;
    private String _imgName;

    AgChart(String id, String img) {
        _id = id;
        _imgName = img;
    }

    public String getId() {
        return _id;
    }

    public String getImgName() {
        return _imgName;
    }

    /**
     * For example, "rowChartPie" and "Pie" both give the pie image, while "pie" or a null id gives
     * BAR.
     */
    public static AgChart getById(String id) {
        for (AgChart chart : AgChart.values()) {
            if (chart.getId().equals(id)) {
                return chart;
            }
        }
        return AgChart.BAR;
    }
}
