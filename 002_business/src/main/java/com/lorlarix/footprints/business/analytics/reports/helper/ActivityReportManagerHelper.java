/*
 * Strips the totals row and totals column(s) out of an OLAP pivot grid rendered as HTML, and
 * returns the page re-serialized by jsoup. removeTotalValues parses the HTML and gives up if no
 * otOlapGrid table with class rdDgOlapTable is found. Otherwise it reads the measure count from a
 * header colspan and uses it to decide whether one or two header cells and body columns are
 * blanked. Blanking empties a cell and zeroes its padding and border, so the table keeps its
 * structure and column positions.
 */
package com.lorlarix.footprints.business.analytics.reports.helper;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class ActivityReportManagerHelper {

    private static final Log LOG = LogFactory.getLog();

    private ActivityReportManagerHelper() {
        // util
    }

    /**
     * Cleans HTML pivot table.
     * 
     * @param html
     * @param report unused
     * @return clean up html
     */
    public static String removeTotalValues(String html, Report report) {
        NopUtils.unused(report);

        // Null or empty input comes back as is, without parsing.
        if (StringUtils.isEmpty(html)) {
            return html;
        }

        final Document doc = Jsoup.parse(html);

        if (doc.select("table[id=otOlapGrid].rdDgOlapTable").isEmpty()) {
            // Returning the original string rather than doc.outerHtml() keeps pages without a
            // pivot grid unchanged, instead of wrapped and normalized by jsoup.
            return html;
        }

        // The count decides whether a second header cell and a second body column are blanked as
        // well.
        final int selectedMeasures = countSelectedMeasures(doc);

        cleanUpTableHeader(doc, selectedMeasures);

        cleanUpTableBody(doc, selectedMeasures);

        final String htmlFinal = doc.outerHtml();

        LOG.debug(htmlFinal);

        return htmlFinal;
    }

    private static int countSelectedMeasures(Document doc) {
        // Defaults to one measure when the cell or its colspan is missing; for example colspan="2"
        // yields 2.
        int numOfMeasures = 1;

        Element olapTableHeader = doc.select("table[id=otOlapGrid] thead").first();

        if (olapTableHeader == null) {
            olapTableHeader = doc.select("table[id=otOlapGrid] tbody").first();
        }

        // In jsoup, :eq(n) matches by zero-based sibling index, so this is the second th of the
        // first header row.
        final Element topHeaderRow = olapTableHeader.select("tr:eq(0) th:eq(1)").first();
        if (topHeaderRow != null && StringUtils.isNotEmpty(topHeaderRow.attr("colspan"))) {
            numOfMeasures = Integer.parseInt(topHeaderRow.attr("colspan"));
        }

        return numOfMeasures;
    }

    /**
     * Only a count of exactly 2 blanks the extra cell; a count of 1 or 3 blanks just the two fixed
     * header cells.
     */
    private static void cleanUpTableHeader(Document doc, int selectedMeasures) {
        Element olapTableHeader = doc.select("table[id=otOlapGrid] thead").first();

        if (olapTableHeader == null) {
            olapTableHeader = doc.select("table[id=otOlapGrid] tbody").first();
        }

        // second cell in first header row
        removeAllChilds(olapTableHeader.select("tr:eq(0) th:eq(1)").first());

        // first cell in second header row
        removeAllChilds(olapTableHeader.select("tr:eq(1) th:eq(0)").first());

        // second cell in second header row
        if (selectedMeasures == 2) {
            removeAllChilds(olapTableHeader.select("tr:eq(1) th:eq(1)").first());
        }
    }

    /**
     * The > combinators restrict matches to rows of the grid itself, so tables nested inside cells
     * are not touched.
     */
    private static void cleanUpTableBody(Document doc, int selectedMeasures) {
        // first row - remove totals
        Elements cellsRow = doc.select("table[id=otOlapGrid] > tbody > tr[row=1] > td");

        for (int i = 0; i < cellsRow.size(); i++) {
            removeAllChilds(cellsRow.get(i));
        }

        // totals column(s) - remove totals
        Elements cellsCol = doc.select("table[id=otOlapGrid] > tbody > tr > td:eq(1)");

        if (selectedMeasures == 2) {
            // td:eq(2) is the third cell of each row, which holds the second totals column when
            // two measures are shown.
            cellsCol.addAll(doc.select("table[id=otOlapGrid] > tbody > tr > td:eq(2)"));
        }

        for (int i = 0; i < cellsCol.size(); i++) {
            removeAllChilds(cellsCol.get(i));
        }
    }

    /**
     * Keeps the element itself so the column alignment holds, and ignores null because callers
     * pass .first() results that may be absent. It always removes childNode(0) until none remain,
     * which avoids the index shifting that a forward loop would hit.
     */
    private static void removeAllChilds(Element node) {
        if (node == null) {
            return;
        }

        node.attr("style", "padding:0;border:0;");

        while (node.childNodeSize() > 0) {
            node.childNode(0).remove();
        }
    }

}
