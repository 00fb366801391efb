/*
 * Fills a Word template in place by replacing brace-delimited placeholders such as {name} with
 * text values, and by expanding marked table rows into one row per data map. fillTemplate drives
 * the work: it notes the paragraphs that hold placeholders, replaces text in all Text runs, drops
 * paragraphs left blank, then hands every table to fillTable. getAllElements walks the document
 * tree, including pictures, shapes and text boxes, to collect nodes of one exact class. replace
 * rewrites Text runs and joins a placeholder that is split over several runs. addRowToTable clones
 * a template row once for each map.
 */
package bps.module.hra_ber.utils;

import bps.core.util.StringUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.docx4j.TextUtils;
import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.vml.CTShape;
import org.docx4j.vml.CTTextbox;
import org.docx4j.wml.CTPictureBase;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.P;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Docx4jUtils {


    private static final Logger logger = LoggerFactory.getLogger(Docx4jUtils.class);

    public static void fillTemplate(WordprocessingMLPackage template, Map<String, String> textsReplacementMap,
                                    Map<String, List<Map<String, String>>> tablesReplacementMap)
            throws Docx4JException, JAXBException {
        // Paragraphs are gathered without descending into them, and their text is checked before
        // replacement, because afterwards the placeholder can no longer be recognised.
        List<P> paragraphs = getAllElements(template.getMainDocumentPart(), P.class, false);
        // paragraphs containing placeholders; removed later if they end up empty after replacement
        List<P> paragraphsToReplace = new ArrayList<>();
        for (P p : paragraphs) {
            StringWriter writer = new StringWriter();
            try {
                // A failed extraction is only logged, and the paragraph is then judged on whatever
                // text the writer collected.
                TextUtils.extractText(p, writer);
            } catch (Exception e) {
                logger.error("", e);
            }
            if (isFoundInKeys(writer.toString(), textsReplacementMap.keySet()))
                paragraphsToReplace.add(p);
        }
        // A single list of every Text run in document order lets replace join a placeholder whose
        // pieces sit in consecutive runs.
        List<Text> listTexts = getAllElements(template.getMainDocumentPart(), Text.class, false);
        replace(listTexts, textsReplacementMap);
        for (P p : paragraphsToReplace) {
            StringWriter writer = new StringWriter();
            try {
                TextUtils.extractText(p, writer);
            } catch (Exception e) {
                logger.error("", e);
            }
            // Only paragraphs that held a placeholder and now contain nothing but whitespace are
            // removed, so a value replaced with an empty string leaves no blank line.
            if (StringUtils.isEmpty(writer.toString().trim())) {
                // the paragraph should be deleted
                if (p.getParent() instanceof ContentAccessor) {
                    ContentAccessor parent = (ContentAccessor) p.getParent();
                    // A paragraph that is all its parent holds stays, since a table cell must keep one.
                    if (parent.getContent() != null && parent.getContent().size() > 1)
                        parent.getContent().remove(p);
                }
            }
        }
        if (tablesReplacementMap != null) {
            // Deep search also finds tables nested in cells, and each outer table comes before the
            // tables inside it. Reversing the list fills inner tables first, so a copied outer row
            // already carries the filled inner table.
            List<Tbl> tables = getAllElements(template.getMainDocumentPart(), Tbl.class, true);
            Collections.reverse(tables);
            for (Tbl table : tables)
                fillTable(table, textsReplacementMap, tablesReplacementMap);
        }
    }

    /**
     * Returns true when the text equals a key or contains any key as a substring; an empty key set
     * gives false.
     */
    private static boolean isFoundInKeys(String text, Set<String> keySet) {
        if (keySet.contains(text)) return true;
        for (String key : keySet) {
            if (text.contains(key)) return true;
        }
        return false;
    }

    private static void replace(List<Text> listTexts, Map<String, String> textReplacementMap) {

        // The longest key, at least 2, bounds how far a split placeholder is gathered before the
        // search gives up.
        int maxPlaceholderLength = 2;
        for (String s : textReplacementMap.keySet()) {
            if (s.length() > maxPlaceholderLength) maxPlaceholderLength = s.length();
        }
        for (int i = 0; i < listTexts.size(); i++) {
            Text textElement = listTexts.get(i);
            // preserve keeps the spaces around inserted values when Word reads the run.
            textElement.setSpace("preserve");
            String value = textElement.getValue();
            int placeholderEnd, start = 0, placeholderStart;
            // start moves past each examined brace, so a '{' with no matching key is skipped and
            // the scan goes on.
            while ((placeholderStart = value.indexOf("{", start)) >= 0) {
                start = placeholderStart + 1;

                placeholderEnd = value.indexOf("}", placeholderStart);
                // A '{' with no closing '}' in this run may be the start of a placeholder that
                // continues in the following runs.
                if (placeholderEnd < 0) {
                    String possiblePlaceholder = value.substring(placeholderStart);
                    if (possiblePlaceholder.length() > maxPlaceholderLength) continue;
                    // Matching is by prefix: the gathered fragment only has to be the beginning of
                    // some key.
                    Function<String, String> findPlaceholder = pl -> {
                        for (String p : textReplacementMap.keySet()) {
                            if (p.startsWith(pl)) return p;
                        }
                        return null;
                    };
                    // Long placeholder in many textElements
                    if (findPlaceholder.apply(possiblePlaceholder) == null) continue;
                    // Example: for runs "Dear {na" and "me}," with {name} mapped to Ann, the
                    // fragment {na is a prefix of {name} and the next run supplies me}. The first
                    // run then becomes "Dear Ann" and the second becomes ",".
                    for (int j = i + 1; j < listTexts.size(); j++) {
                        String addon = listTexts.get(j).getValue();
                        int newPlaceholderStart = addon.indexOf("{");
                        placeholderEnd = addon.indexOf("}");
                        // A new '{' before the next '}' means the fragment never closed, so
                        // gathering stops without any change.
                        if (newPlaceholderStart >= 0 &&
                                newPlaceholderStart < placeholderEnd)
                            break;
                        if (placeholderEnd >= 0) {
                            possiblePlaceholder += addon.substring(0, placeholderEnd + 1);
                            if (possiblePlaceholder.length() > maxPlaceholderLength) break;
                            String key = findPlaceholder.apply(possiblePlaceholder);
                            if (key == null) break;
                            textElement.setValue(value.substring(0, placeholderStart) + textReplacementMap.get(key));
                            // Runs between the opening and closing ones held only placeholder
                            // pieces and are emptied.
                            for (int k = i + 1; k < j; k++) listTexts.get(k).setValue("");
                            listTexts.get(j).setValue(addon.substring(placeholderEnd + 1));
                        } else {
                            // A run without '}' lies wholly inside the placeholder and is appended
                            // while the length limit allows.
                            possiblePlaceholder += addon;
                            if (possiblePlaceholder.length() > maxPlaceholderLength) break;
                        }
                    }
                } else {
                    // Every occurrence of a complete key in the run is replaced, not just this
                    // one.
                    String key = value.substring(placeholderStart, placeholderEnd + 1);
                    String replacement = textReplacementMap.get(key);
                    if (replacement != null) {
                        value = value.replace(key, replacement);
                        textElement.setValue(value);
                        // start lands just after the inserted text, so braces inside a replacement
                        // are not scanned. For "Hi {name}!" with Bob, the brace at 3 gives start
                        // 6, which is the '!' after Bob.
                        start = start + replacement.length() - 1;
                    }
                }
            }
        }
    }

    private static void fillTable(Tbl table, Map<String, String> textsReplacementMap,
                                  Map<String, List<Map<String, String>>> tablesReplacementMap)
            throws Docx4JException, JAXBException {
        // Mapping each table name to itself lets replace merge a table name split across runs into
        // one Text without changing it.
        Map<String, String> tableNamesMap = tablesReplacementMap.keySet().stream()
                .collect(Collectors.toMap(k -> k, k -> k));
        // Rows are collected without descending into them, so rows of tables nested in cells are
        // left to their own fillTable call. The list is a separate copy, so rows inserted
        // meanwhile are not visited.
        for (Tr tr : getAllElements(table, Tr.class, false)) {
            List<Tc> cells = getAllElements(tr, Tc.class, false);
            if (cells.size() > 0) {
                Tc firstCell = cells.get(0);
                List<Text> textInFirstCell = getAllElements(firstCell, Text.class, false);
                replace(textInFirstCell, tableNamesMap);
                // A row is a template row when its first cell holds a table name; only the first
                // name found is expanded.
                boolean found = false;
                for (Text t : textInFirstCell) {
                    if (t.getValue().contains("{")) {
                        for (String tableKey : tableNamesMap.keySet()) {
                            if (t.getValue().contains(tableKey)) {
                                addRowToTable(table, tr, tableKey, tablesReplacementMap.get(tableKey));
                                found = true;
                                break;
                            }
                        }
                        if (found) break;
                    }
                }
                // All other rows get ordinary text replacement, cell by cell.
                if (!found) {
                    for (Tc cell : cells) {
                        replace(getAllElements(cell, Text.class, false), textsReplacementMap);
                    }
                }
            }
        }
    }


    /**
     * Matching is by exact class, so subclasses are not collected. Without isDeep the walk stops
     * at a match; with isDeep it also searches inside it. Results are in document order, with each
     * node before its descendants.
     */
    private static <T> List<T> getAllElements(Object doc, Class<T> typeToSearch, boolean isDeep) {
        List<T> result = new ArrayList<>();
        if (doc == null) return result;
        // A JAXBElement wrapper is unwrapped so the wrapped node is the one tested and searched.
        if (doc instanceof JAXBElement) doc = ((JAXBElement<?>) doc).getValue();
        if (doc.getClass().equals(typeToSearch)) {
            result.add((T) doc);
            if (!isDeep) return result;
        }
        if (doc instanceof ContentAccessor) {
            for (Object child : ((ContentAccessor) doc).getContent())
                result.addAll(getAllElements(child, typeToSearch, isDeep));
        }
        // Pictures, VML shapes and text boxes do not expose their children through
        // ContentAccessor, so each is walked through its own child list to reach text in floating
        // boxes.
        if (doc instanceof CTPictureBase) {
            for (Object child : ((CTPictureBase) doc).getAnyAndAny())
                result.addAll(getAllElements(child, typeToSearch, isDeep));
        }
        if (doc instanceof CTShape) {
            for (Object child : ((CTShape) doc).getEGShapeElements())
                result.addAll(getAllElements(child, typeToSearch, isDeep));
        }
        if (doc instanceof CTTextbox) {
            for (Object child : ((CTTextbox) doc).getTxbxContent().getContent())
                result.addAll(getAllElements(child, typeToSearch, isDeep));
        }
        return result;
    }

    private static void addRowToTable(Tbl table, Tr templateRow, String tableName,
                                      List<Map<String, String>> rowsMaps) {
        // trindex tracks the last insert position, so the new rows follow the template in the
        // order of rowsMaps.
        int trindex = table.getContent().indexOf(templateRow);
        if (rowsMaps.size() > 0) {
            // check the first row to remove the tableName from the template row
            Map<String, String> tmpMap = new HashMap<>();
            for (String key : rowsMaps.get(0).keySet())
                tmpMap.put(key, key);
            tmpMap.put(tableName, "");
            for (Tc cell : getAllElements(templateRow, Tc.class, false))
                replace(getAllElements(cell, Text.class, false), tmpMap);
            for (Map<String, String> replacements : rowsMaps) {
                // Each map gets its own deep copy, so the template stays unchanged for the next
                // copy.
                Tr workingRow = XmlUtils.deepCopy(templateRow);
                for (Tc cell : getAllElements(workingRow, Tc.class, false)) {
                    for (Text text : getAllElements(cell, Text.class, false)) {
                        String value = text.getValue();
                        if (value.contains("{")) {
                            for (String key : replacements.keySet())
                                value = value.replace(key, replacements.get(key));
                        }
                        text.setValue(value);
                    }
                }
                table.getContent().add(++trindex, workingRow);
            }
        }
        // The template row is always removed, so an empty rowsMaps leaves the table without that
        // row.
        table.getContent().remove(templateRow);
    }


}
