/*
 * Answers place and course lookups for a tour map, from two local SQLite databases and from a
 * remote JSON source. Static helpers forward to private nested classes. SearchQueries reads the
 * DataAdapter database, while ContentIdQuery, DetailQuery and RdfParser read the DataAdapter2
 * database. Each helper takes its adapter's single shared CharArrayBuffer, which also opens the
 * database, then copies cursor columns into new StringBuffers and closes the database before
 * returning. Process_Query and Process_Resource start a QueryTask that downloads on a background
 * thread, parses the JSON into a map in onPostExecute and hands a QueryResult to the registered
 * listener.
 */
package ralnetia.kr.alltourmap.query;

import android.content.ContentValues;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ralnetia.kr.alltourmap.AutoRolling.AutoRollItem;
import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;
import ralnetia.kr.alltourmap.database2.DataAdapter2;
import ralnetia.kr.alltourmap.database.DataAdapter;
import ralnetia.kr.alltourmap.http.HttpGetClient;
import ralnetia.kr.alltourmap.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every database helper below reads through one CharArrayBuffer per database, so each column must
 * be copied into its own StringBuffer before the next copyStringToBuffer overwrites the buffer's
 * data.
 */
public class TourQuery {

    /**
     * Holds the resource id left by the last Process_Resource call. Process_Query also hands this
     * value to its task, so it is empty until a resource has been requested.
     */
    private StringBuffer strRequestResource = new StringBuffer();
    private ResultListener listener = null;

    /**
     * On first use, creates the DataAdapter singleton from the application context and calls
     * createDataBase. Every call opens the database again, so each call must be paired with
     * releaseLocalCharArrayBuffer, which closes it.
     */
    private static CharArrayBuffer getLocalCharArrayBuffer(){
        if(DataAdapter.instance == null){
            DataAdapter.instance = new DataAdapter(MyApplication.instance.getApplicationContext());
            DataAdapter.instance.createDataBase();
        }
        DataAdapter.instance.openDataBase();
        CharArrayBuffer ret = DataAdapter.instance.buffer;
        // Resetting sizeCopied keeps a stale length from an earlier query from being read as if a
        // column had just been copied.
        ret.sizeCopied = 0;
        return ret;
    }
    /**
     * Same lifecycle as getLocalCharArrayBuffer, but for the DataAdapter2 singleton and its
     * buffer; pair each call with releaseContentCharArrayBuffer.
     */
    private static CharArrayBuffer getContentCharArrayBuffer(){
        if(DataAdapter2.instance == null){
            DataAdapter2.instance = new DataAdapter2(MyApplication.instance.getApplicationContext());
            DataAdapter2.instance.createDatabase();
        }
        DataAdapter2.instance.open();
        CharArrayBuffer ret = DataAdapter2.instance.buffer;
        ret.sizeCopied = 0;
        return ret;
    }

    public static StringBuffer get_description_in_coords( QueryResult queryResult ){
        return RdfParser.get_description_in_coords(queryResult);
    }
    public static ArrayList<StringBuffer> get_course_steps(StringBuffer courseText){ return DetailQuery.get_course_steps(courseText); }


    /**
     * Each helper closes its database after reading its cursor, so the next helper's call to
     * get…CharArrayBuffer opens it again.
     */
    private static void releaseLocalCharArrayBuffer(){
        DataAdapter.instance.close();
    }
    private static void releaseContentCharArrayBuffer(){
        DataAdapter2.instance.close();
    }

    /**
     * The static methods from here to Extract1ContentId only forward to the nested query classes.
     * databaseNum is passed unchanged to DataAdapter.
     */
    public static ArrayList<StringBuffer[]> ExtractAroundResource(int databaseNum, double latPoint, double longPoint, double radius, int limitCount){
        return SearchQueries.ExtractAroundResource(databaseNum, latPoint, longPoint, radius, limitCount);
    }
    public static StringBuffer[] Extract1ResourceInfo(int databaseNum, StringBuffer name ){
        return SearchQueries.Extract1ResourceInfo(databaseNum, name);
    }
    public static ArrayList<StringBuffer[]> ExtractResourceLists(int databaseNum, StringBuffer areacode ){
        return SearchQueries.ExtractResourceLists(databaseNum, areacode);
    }
    public static ArrayList<StringBuffer[]> ExtractDetail(int databaseNum, StringBuffer areacode ){
        return SearchQueries.ExtractDetail(databaseNum, areacode);
    }
    public static StringBuffer[] Extract1ResourceDetails(int databaseNum, StringBuffer name ){
        return SearchQueries.Extract1ResourceDetails(databaseNum, name);
    }
    public static int ExtractPlaceCount(int databaseNum, StringBuffer areacode ){
        return SearchQueries.ExtractPlaceCount(databaseNum, areacode);
    }

    public static ArrayList<StringBuffer> ExtractSubContentIds(StringBuffer contentId){
        return ContentIdQuery.ExtractSubContentIds(contentId);
    }

    /**
     * Unlike the methods above, these forwarders read the DataAdapter2 content database rather
     * than the local one.
     */
    public static int Extract1CourseCount( StringBuffer areacode ){
        return DetailQuery.Extract1CourseCount(areacode);
    }//Local DB->Content DB
    public static StringBuffer Extract1Report( StringBuffer name){
        return DetailQuery.Extract1Report(name);
    }//Local DB->Content DB
    public static StringBuffer Extract1Detail( StringBuffer name){
        return DetailQuery.Extract1Detail(name);
    }//Local DB->Content DB
    public static StringBuffer Extract1FirstImage( StringBuffer name){
        return DetailQuery.Extract1FirstImage(name);
    }//Local DB->Content DB
    public static ArrayList<AutoRollItem> Extract1FirstImageList( StringBuffer name){
        return DetailQuery.Extract1FirstImageList(name);
    }//Local DB->Content DB
    public static ArrayList<StringBuffer[]> ExtractResourceAndFirstImages( StringBuffer areaCode){
        return DetailQuery.ExtractResourceAndFirstImages(areaCode);
    }//Local DB->Content DB
    public static StringBuffer Extract1ContentId( StringBuffer name ){
        return DetailQuery.Extract1ContentId(name);//Local DB->Content DB
    }

    /**
     * The listener is copied into each QueryTask when the task is built. It must be set before
     * Process_Query or Process_Resource, because onPostExecute calls it without a null
     * check.
     */
    public void setListener( ResultListener listener){
        this.listener = listener;
    }

    /**
     * Turns a full resource URI into a request for its JSON file. For example, if strResource is
     * the query_select_resource_url prefix followed by X, the field becomes X and the task fetches
     * json_resource_url + "X.json" with no parameters in mode 1.
     */
    public void Process_Resource( StringBuffer strResource, int request_ChainMode){

        // Only the first occurrence of the prefix is removed. onPostExecute adds the prefix back
        // to look up the reply, so both places must use the same string resource.
        strRequestResource= StringUtils.replaceFirst(strResource, MyApplication.instance.getResources().getString(R.string.query_select_resource_url),"");

        new QueryTask(new StringBuffer(MyApplication.instance.getResources().getString(R.string.json_resource_url)+strRequestResource+".json"), null, 1, request_ChainMode,strRequestResource,listener).execute();
    }

    /**
     * Does nothing, and never calls the listener, unless both areacode and hashtags are non-null.
     * Otherwise it joins string-resource fragments, the tags, the padded area code and an OFFSET
     * into one query text, which is sent with format json and a 30 second timeout to
     * query_sparql_url as a mode 0 task.
     */
    public void Process_Query(StringBuffer areacode, StringBuffer hashtags, int request_ChainMode) {

        ContentValues contentValues = new ContentValues();

        if(hashtags != null && areacode != null) {

            StringBuffer tags = new StringBuffer(hashtags);
            StringBuffer areaCode = new StringBuffer(areacode);
            StringBuffer queries = new StringBuffer();

            //PREFIX
            queries.append(MyApplication.instance.getResources().getString(R.string.query_prefix));
            queries.append(MyApplication.instance.getResources().getString(R.string.hashtags_start));
            queries.append(tags);                                                               //TAGS
            if(areaCode.length() == 1){ //한 자리 areacode는 앞에 0을 붙여 두 자리로 맞춘다
                StringBuffer modifyAreaCode = new StringBuffer();
                modifyAreaCode.append("0");
                modifyAreaCode.append(areacode);
                areaCode = modifyAreaCode;
            }
            // After padding, "0000" is appended. For example, area code "5" becomes "05" and the
            // line ends with "050000", followed by a newline.
            queries.append(MyApplication.instance.getResources().getString(R.string.hashtags_areacode)+areaCode+"0000\n");
            queries.append(MyApplication.instance.getResources().getString(R.string.hashtags_end));
            // request_ChainMode acts as the page number. Page 3 gives "OFFSET 30", and the same
            // value comes back as QueryResult.page.
            queries.append("OFFSET " + Integer.toString(request_ChainMode * 10)); //OFFSET은 10 단위
            contentValues.put("query", queries.toString());

            contentValues.put("format", "json");
            contentValues.put("timeout_second", "30");

            // The listener is copied into the task now, so setting a new listener later does not
            // redirect this request.
            new QueryTask(new StringBuffer(MyApplication.instance.getResources().getString(R.string.query_sparql_url)), contentValues,0, request_ChainMode,strRequestResource,listener).execute();
        }
    }

    private static class SearchQueries{
        /**
         * Builds SQL text for the spherical law of cosines, sin φ1·sin φ2 + cos φ1·cos φ2·cos Δλ,
         * with cos Δλ expanded as long_cos·cos λ + long_sin·sin λ. The table must therefore store
         * the sines and cosines of each row's latitude and longitude. For the point (0, 0), a = 0,
         * b = 1, c = 0 and d = 1, giving "(1.0*lat_cos*(long_cos*1.0+long_sin*0.0)+0.0*lat_sin)".
         */
        public static StringBuffer getAngleCosine(double latPoint, double longPoint){
            double a =  Math.sin(Math.toRadians(latPoint));
            double b =  Math.cos(Math.toRadians(latPoint));
            double c =  Math.sin(Math.toRadians(longPoint));
            double d =  Math.cos(Math.toRadians(longPoint));
            return new StringBuffer("("+b+"*lat_cos*(long_cos*"+d+"+long_sin*"+c+")+"+a+"*lat_sin)");
        } //SQLite 식: 주어진 지점과의 각거리의 cos 값
        /**
         * A larger cosine means a nearer place, so keeping partial_distance at or above cos(radius
         * angle) keeps only places within the radius. Each row has 9 slots in select order: name,
         * resource, areacode, mindepic, lat, long, address, categorylabel and tel. The
         * partial_distance column (index 9) is not copied. At most limitCount rows are read, in
         * the order the cursor returns them.
         */
        public static ArrayList<StringBuffer[]> ExtractAroundResource(int databaseNum, double latPoint, double longPoint, double radius, int limitCount){
            CharArrayBuffer buffer = getLocalCharArrayBuffer();

            // The radius is turned into an angle by dividing by 6371E3, the mean Earth radius in
            // metres, so radius is taken in metres. Its cosine is the lower bound for
            // partial_distance. For example, radius 1000 gives 1000 / 6371000 ≈ 0.000157 rad, whose
            // cosine is about 0.99999998768.
            StringBuffer optionSQL = new StringBuffer().append(Math.cos(radius/6371E3));

            Cursor dbCursor = DataAdapter.instance.queryLimited(databaseNum,
                    new StringBuffer("name, resource, areacode, mindepic, lat, long, address, categorylabel, tel,"+getAngleCosine(latPoint, longPoint)+" AS partial_distance"),
                    new StringBuffer("partial_distance >= "+optionSQL),//Radius 너비 내의 값만 필터링
                    limitCount//limit
            );
            ArrayList<StringBuffer[]> rows = new ArrayList<StringBuffer[]>();

            // The first pass reads the current row without moving the cursor, so this loop relies
            // on the cursor already sitting on its first row. It ends when moveToNext takes the
            // position to getCount. A null or empty cursor yields an empty list, and the database
            // is still closed.
            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {

                StringBuffer[] row = new StringBuffer[9];

                // A column that copies zero characters becomes an empty StringBuffer, so no slot
                // in a returned row is null.
                for(int i =0; i<9; i++){
                    dbCursor.copyStringToBuffer(i, buffer);
                    row[i] = new StringBuffer();
                    if(buffer.sizeCopied > 0){
                        row[i].append(buffer.data, 0, buffer.sizeCopied);
                    }
                }

                rows.add(row);

                dbCursor.moveToNext();
            }

            releaseLocalCharArrayBuffer();
            return rows;
        }
        /**
         * Reads only the first column of the first row as text and converts it with
         * StringUtils.parseInt. When the cursor has no rows, an empty buffer is what gets parsed.
         */
        public static int ExtractPlaceCount(int databaseNum, StringBuffer areacode){
            CharArrayBuffer buffer = getLocalCharArrayBuffer();
            // The single row holds the number of places of this table in the area.
            Cursor dbCursor = DataAdapter.instance.countHashtags(databaseNum,new StringBuffer("areacode"), areacode);

            StringBuffer placeCount = new StringBuffer();

            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {
                dbCursor.copyStringToBuffer(0, buffer);
                if(buffer.sizeCopied >0){
                    placeCount.append(buffer.data, 0, buffer.sizeCopied);
                }
                break;
            }
            releaseLocalCharArrayBuffer();
            return StringUtils.parseInt(placeCount);

        }
        /**
         * Returns mindepic, description50 and resource for the first row whose name matches. If no
         * row matches, the loop never runs and all three array slots stay null, so callers must
         * check the entries as well as the array.
         */
        public static StringBuffer[] Extract1ResourceInfo(int databaseNum, StringBuffer name ){
            CharArrayBuffer buffer = getLocalCharArrayBuffer();
            Cursor dbCursor = DataAdapter.instance.queryWhereEquals(databaseNum,new StringBuffer("mindepic, description50, resource"), new StringBuffer("name"),name);
            StringBuffer[] resourceInfo = new StringBuffer[3]; //mindepic, description50, resource

            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {
                for(int i=0; i<3; i++) {
                    dbCursor.copyStringToBuffer(i, buffer);

                    resourceInfo[i] = new StringBuffer();

                    if (buffer.sizeCopied > 0) {
                        resourceInfo[i].append(buffer.data, 0, buffer.sizeCopied);
                    }
                }
                break;
            }
            releaseLocalCharArrayBuffer();
            return resourceInfo;
        }
        /**
         * Reads every row for the area code, in cursor order. Each row has 4 non-null slots in the
         * order of the select list.
         */
        public static ArrayList<StringBuffer[]> ExtractResourceLists(int databaseNum, StringBuffer areacode){
            /// "name , mindepic, description50, resource"
            CharArrayBuffer buffer = getLocalCharArrayBuffer();
            Cursor dbCursor = DataAdapter.instance.queryWhereEquals(databaseNum,new StringBuffer("name , mindepic, description50, resource"), new StringBuffer("areacode"),
                    areacode);
            ArrayList<StringBuffer[]> resourceLists = new ArrayList<StringBuffer[]>();

            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {

                StringBuffer[] row = new StringBuffer[4]; //name, mindepic, description50, resource

                for(int i =0; i<4; i++){
                    dbCursor.copyStringToBuffer(i, buffer);
                    row[i] = new StringBuffer();
                    if(buffer.sizeCopied > 0){
                        row[i].append(buffer.data, 0, buffer.sizeCopied);
                    }
                }

                resourceLists.add(row);

                dbCursor.moveToNext();
            }
            releaseLocalCharArrayBuffer();
            return resourceLists;
        }
        /**
         * The 9 slots here put description50 at index 2, while ExtractAroundResource puts areacode
         * there. Code indexing into these rows must know which method produced them.
         */
        public static ArrayList<StringBuffer[]> ExtractDetail(int databaseNum, StringBuffer areacode){
            //name, resource, description50, mindepic, lat, long, address, categorylabel, tel
            CharArrayBuffer buffer = getLocalCharArrayBuffer();
            Cursor dbCursor = DataAdapter.instance.queryWhereEquals(databaseNum,new StringBuffer("name, resource, description50, mindepic, lat, long, address, categorylabel, tel"), new StringBuffer("areacode"),
                    areacode);
            ArrayList<StringBuffer[]> resourceLists = new ArrayList<StringBuffer[]>();
            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {

                StringBuffer[] row = new StringBuffer[9]; //name, resource, description50, mindepic, lat, long, address, categorylabel, tel

                for(int i =0; i<9; i++){
                    dbCursor.copyStringToBuffer(i, buffer);
                    row[i] = new StringBuffer();
                    if(buffer.sizeCopied > 0){
                        row[i].append(buffer.data, 0, buffer.sizeCopied);
                    }
                }

                resourceLists.add(row);

                dbCursor.moveToNext();
            }
            releaseLocalCharArrayBuffer();
            return resourceLists;
        }
        /**
         * Like Extract1ResourceInfo, only the first matching row is used, and the 8 slots stay
         * null when no row has that name.
         */
        public static StringBuffer[] Extract1ResourceDetails(int databaseNum, StringBuffer name ){
            //resource, areacode, mindepic, lat, long, address, categorylabel, tel
            CharArrayBuffer buffer = getLocalCharArrayBuffer();
            Cursor dbCursor = DataAdapter.instance.queryWhereEquals(databaseNum,new StringBuffer("resource, areacode, mindepic, lat, long, address, categorylabel, tel"), new StringBuffer("name"),name);
            StringBuffer[] resourceInfo = new StringBuffer[8]; //resource, areacode, mindepic, lat, long, address, categorylabel, tel

            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {
                for(int i=0; i<8; i++) {
                    dbCursor.copyStringToBuffer(i, buffer);

                    resourceInfo[i] = new StringBuffer();

                    if (buffer.sizeCopied > 0) {
                        resourceInfo[i].append(buffer.data, 0, buffer.sizeCopied);
                    }
                }
                break;
            }
            releaseLocalCharArrayBuffer();
            return resourceInfo;
        }
    }

    private static class ContentIdQuery{
        /**
         * Looks up the link-table row whose first item contentid equals contentId and collects its
         * sub-content ids in slot order from 0 to 9. Empty columns are skipped, not kept as
         * blanks, so the list holds between 0 and 10 entries, and a position in the list does not
         * equal the slot number.
         */
        public static ArrayList<StringBuffer> ExtractSubContentIds(StringBuffer contentId){
            CharArrayBuffer buffer = getContentCharArrayBuffer();

            StringBuffer optionSQL = new StringBuffer();

            optionSQL.append("responsebodyitemsitem0subcontentid");

            // Produces ten column names, from item0 to item9. The read loop below also runs ten
            // times, so both counts must change together.
            for(int i =1; i<10; i++){
                optionSQL.append(", responsebodyitemsitem" + Integer.toString(i) + "subcontentid");
            }

            Cursor dbCursor = DataAdapter2.instance.queryLinkTable(
                    optionSQL,
                    new
                            StringBuffer("responsebodyitemsitem0contentid"),
                    contentId
            );

            ArrayList<StringBuffer> foundSubContentIds = new ArrayList<StringBuffer>();

            while (dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {

                for(int i =0; i<10; i++){
                    dbCursor.copyStringToBuffer(i, buffer);

                    if(buffer.sizeCopied > 0){
                        StringBuffer value = new StringBuffer();
                        value.append(buffer.data, 0, buffer.sizeCopied);
                        foundSubContentIds.add(value);
                    }
                }

                break;
            }

            releaseContentCharArrayBuffer();

            return foundSubContentIds;

        }
    }

    private static class DetailQuery{
        /**
         * Splits the course text from get_steps into numbered steps. With M for the
         * three-character marker, "1.Aa(x)M2.BbM" gives "1.Aa", because the "(" at index 4 follows
         * the begin index 0. It then gives "2.Bb", because that same "(" now lies before begin
         * index 10. The third search finds no marker, so the list is returned.
         */
        public static ArrayList<StringBuffer> get_course_steps(StringBuffer courseText){

            StringBuffer beforeSteps = get_steps(courseText);
            int beginIndex = 0;
            int endIndex = 0;
            int courseNumber = 1;
            ArrayList<StringBuffer> containers = new ArrayList<StringBuffer>();

            do{
                try {
                    endIndex = beforeSteps.indexOf("\n\uCF54\uC2A4", beginIndex);
                    // lastIndexOf can find a "(" that belongs to an earlier step. The beginIndex <
                    // bracketsIndex test below ignores such a bracket.
                    int bracketsIndex = beforeSteps.lastIndexOf("(", endIndex);
                    beginIndex = beforeSteps.lastIndexOf(courseNumber + ".", endIndex);

                    if(beginIndex != -1 && endIndex != -1) {
                        CharSequence container;
                        if (beginIndex < bracketsIndex) {
                            container = beforeSteps.subSequence(beginIndex, bracketsIndex);
                        } else{
                            container = beforeSteps.substring(beginIndex, endIndex);
                        }
                        containers.add(StringUtils.replaceAll(container,"\r",""));
                    }else{
                        return containers;
                    }

                    // Moves the search start past the whole marker, so the next indexOf cannot
                    // find the same marker again.
                    beginIndex = endIndex + "\n\uCF54\uC2A4".length();

                    courseNumber++;

                }catch (Exception e){
                    // An exception is only logged. The loop then tests endIndex and either stops
                    // or tries again with the current indices.
                    Log.e("TAG", "error : " , e);
                }
            }while(endIndex != -1);

            return containers;
        }//"\n코스" 앞의 마지막 "n."부터 "(" 또는 "\n코스" 직전까지를 n번째 단계로 잘라낸다.

        /**
         * Returns the HTML-unescaped contents column of the first row whose title equals the
         * argument, or an empty result when no row matches. The while loop with its unconditional
         * break acts as a single if.
         */
        public static StringBuffer get_steps(StringBuffer name){
            CharArrayBuffer buffer = getContentCharArrayBuffer();
            Cursor dbCursor = DataAdapter2.instance.queryTable(new StringBuffer("contents"), new StringBuffer("title"),name);
            StringBuffer detailText = new StringBuffer();

            while (dbCursor.getCount() != 0 ) {
                dbCursor.copyStringToBuffer(0, buffer);
                if(buffer.sizeCopied>0){
                    detailText.append(buffer.data, 0, buffer.sizeCopied);
                }
                break;
            }
            releaseContentCharArrayBuffer();

            return StringUtils.unescapeHtml(detailText);
        }
        /**
         * Counts matching rows in the content database, not the local one that ExtractPlaceCount
         * reads.
         */
        public static int Extract1CourseCount( StringBuffer areacode ){
            CharArrayBuffer buffer = getContentCharArrayBuffer();
            // The single row holds the number of courses in the area. It is passed to
            // StringUtils.parseInt.
            Cursor dbCursor = DataAdapter2.instance.countMatches(new StringBuffer("areacode"), areacode);
            StringBuffer courseCount = new StringBuffer();

            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {

                dbCursor.copyStringToBuffer(0, buffer);

                if(buffer.sizeCopied > 0){
                    courseCount.append(buffer.data, 0, buffer.sizeCopied);
                }
                break;
            }
            releaseContentCharArrayBuffer();
            return StringUtils.parseInt(courseCount);
        }
        /**
         * Returns the contentid of the first row with this title, or an empty buffer when no row
         * matches.
         */
        public static StringBuffer Extract1ContentId( StringBuffer name ){
            CharArrayBuffer buffer = getContentCharArrayBuffer();
            Cursor dbCursor = DataAdapter2.instance.queryTable(new StringBuffer("contentid"), new StringBuffer("title"),name);
            StringBuffer contentId = new StringBuffer();

            while (dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {

                dbCursor.copyStringToBuffer(0, buffer);

                if(buffer.sizeCopied > 0){
                    contentId.append(buffer.data, 0, buffer.sizeCopied);
                }
                break;
            }
            releaseContentCharArrayBuffer();
            return contentId;
        }
        /**
         * Joins distancetime and report from the first matching title. An empty column is skipped
         * together with its prefix. For example, distancetime "3h" and report "R" give "코스:3h\nR",
         * and an empty distancetime gives "\nR".
         */
        public static StringBuffer Extract1Report( StringBuffer name){
            CharArrayBuffer buffer = getContentCharArrayBuffer();
            Cursor dbCursor = DataAdapter2.instance.queryTable(new StringBuffer("distancetime, report"), new StringBuffer("title"),name);
            StringBuffer detailText = new StringBuffer();

            while (dbCursor.getCount() != 0 ) {

                for(int i=0; i<2;i++) {

                    dbCursor.copyStringToBuffer(i, buffer);
                    if(buffer.sizeCopied > 0) {
                        switch(i){
                            case 0:
                                detailText.append("코스:");
                                break;
                            case 1:
                                detailText.append("\n");
                                break;
                            default:
                                break;
                        }

                        detailText.append(buffer.data, 0, buffer.sizeCopied);
                    }

                }
                break;
            }
            releaseContentCharArrayBuffer();
            return detailText;
        }
        /**
         * Builds one display text from four columns, with each non-empty column led by its own
         * prefix: a label for distancetime, a blank line and a label for distance, and two blank
         * lines each before report and contents. HTML entities are unescaped only after all four
         * pieces are joined.
         */
        public static StringBuffer Extract1Detail( StringBuffer name){
            CharArrayBuffer buffer = getContentCharArrayBuffer();
            Cursor dbCursor = DataAdapter2.instance.queryTable(new StringBuffer("distancetime, distance, report, contents"), new StringBuffer("title"),name);
            StringBuffer detailText = new StringBuffer();

            while (dbCursor.getCount() != 0 ) {

                for(int i=0; i<4;i++) {

                    dbCursor.copyStringToBuffer(i, buffer);
                    if(buffer.sizeCopied > 0) {
                        switch(i){
                            case 0:
                                detailText.append("코스:");
                                break;
                            case 1:
                                detailText.append("\n\n거리:");
                                break;
                            case 2:
                                detailText.append("\n\n\n");
                                break;
                            case 3:
                                detailText.append("\n\n\n");
                                break;
                            default:
                                break;
                        }

                        detailText.append(buffer.data, 0, buffer.sizeCopied);
                    }

                }
                break;
            }
            releaseContentCharArrayBuffer();
            return StringUtils.unescapeHtml(detailText);
        }
        /**
         * Returns the firstimage of the first row with this title, or an empty buffer when no row
         * matches.
         */
        public static StringBuffer Extract1FirstImage( StringBuffer name){
            CharArrayBuffer buffer = getContentCharArrayBuffer();
            Cursor dbCursor = DataAdapter2.instance.queryTable(new StringBuffer("firstimage"), new StringBuffer("title"), name);

            StringBuffer firstImage = new StringBuffer();

            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {

                dbCursor.copyStringToBuffer(0, buffer);

                if (buffer.sizeCopied > 0) {
                    firstImage.append(buffer.data, 0, buffer.sizeCopied);
                }

                break;
            }
            releaseContentCharArrayBuffer();
            return firstImage;
        }
        public static ArrayList<AutoRollItem> Extract1FirstImageList( StringBuffer name){
            CharArrayBuffer buffer = getContentCharArrayBuffer();
            Cursor dbCursor = DataAdapter2.instance.queryTable(new StringBuffer("firstimage"), new StringBuffer("title"), name);

            StringBuffer firstImage = new StringBuffer();

            ArrayList<AutoRollItem> items = new ArrayList<AutoRollItem>();
            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {

                dbCursor.copyStringToBuffer(0, buffer);

                if (buffer.sizeCopied > 0) {
                    firstImage.append(buffer.data, 0, buffer.sizeCopied);
                }

                // Yields a list with at most one item, always with id "1". The item is added even
                // when the image column is empty, so a matching title with no image still gives
                // one item with an empty image.
                items.add(new AutoRollItem("1", firstImage));

                break;
            }
            releaseContentCharArrayBuffer();
            return items;
        }
        /**
         * Returns title and firstimage for every row in the area, in cursor order.
         */
        public static ArrayList<StringBuffer[]> ExtractResourceAndFirstImages( StringBuffer areacode){
            CharArrayBuffer buffer = getContentCharArrayBuffer();
            Cursor dbCursor = DataAdapter2.instance.queryTable(new StringBuffer("title , firstimage"), new StringBuffer("areacode"),areacode);
            ArrayList<StringBuffer[]> resourceLists = new ArrayList<StringBuffer[]>();

            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount())) {

                StringBuffer[] row = new StringBuffer[2]; //title, firstimage

                for(int i =0; i<2; i++){
                    dbCursor.copyStringToBuffer(i, buffer);
                    row[i] = new StringBuffer();
                    // Appending zero copied characters leaves the slot empty, so no sizeCopied
                    // check is needed here.
                    row[i].append(buffer.data, 0, buffer.sizeCopied);
                }

                resourceLists.add(row);

                dbCursor.moveToNext();
            }
            releaseContentCharArrayBuffer();
            return resourceLists;
        }
    }

    private static class RdfParser{
        /**
         * Rebuilds a QueryResult's items, coords and label from its valueMap and returns a text
         * made of its description and other labelled properties. Keys are visited in HashMap
         * order, so the order of text sections and of depiction items is not fixed. A null
         * valueMap returns an empty buffer and leaves the result untouched.
         */
        public static StringBuffer get_description_in_coords( QueryResult queryResult )  {

            if(queryResult.valueMap == null){
                return new StringBuffer();
            }

            StringBuffer description_content = new StringBuffer();
            // Items are cleared first, so repeated calls on the same result do not duplicate
            // images.
            queryResult.items.clear();

            int i =0;
            for( String key : queryResult.valueMap.keySet()) {

                if(StringUtils.equalsContent(key, "http://xmlns.com/foaf/0.1/depiction")){
                    i=0;
                    while(i < queryResult.valueMap.get(key).size()){
                        // Ids come from the list size after clearing, so depictions are numbered
                        // "1", "2", "3" and so on across the whole call.
                        queryResult.items.add( new AutoRollItem(Integer.toString(queryResult.items.size()+1), queryResult.valueMap.get(key).get(i)) );
                        i++;
                    }
                }else if(StringUtils.equalsContent(key, "http://data.visitkorea.or.kr/property/location")){
                    // location 항목은 사용하지 않는다
                }else if(StringUtils.equalsContent(key, "http://www.w3.org/2003/01/geo/wgs84_pos#lat")){
                    if(queryResult.valueMap.get(key).size() > 0){
                        // A QueryTask starts with an empty coords array, so the first of the lat
                        // and long keys replaces it with {0, 0}. The other key then fills its own
                        // slot. If only one key is present, the other coordinate stays 0.
                        if(queryResult.coords.length != 2){
                            queryResult.coords = new Double[]{0d,0d};
                        }

                        // Double.parseDouble throws NumberFormatException on a non-numeric value,
                        // and nothing in this method catches it.
                        queryResult.coords[0] = Double.parseDouble(queryResult.valueMap.get(key).get(0).toString());
                    }
                }else if(StringUtils.equalsContent(key, "http://www.w3.org/2003/01/geo/wgs84_pos#long")){
                    if(queryResult.valueMap.get(key).size() > 0) {

                        if(queryResult.coords.length != 2){
                            queryResult.coords = new Double[]{0d,0d};
                        }
                        queryResult.coords[1] = Double.parseDouble(queryResult.valueMap.get(key).get(0).toString());
                    }
                }else if(StringUtils.equalsContent(key, "http://www.w3.org/2000/01/rdf-schema#label")) {//라벨
                    if (queryResult.valueMap.get(key).size() > 0) {
                        queryResult.label = queryResult.valueMap.get(key).get(0);
                    }
                } else if( StringUtils.equalsContent(key,"http://purl.org/dc/elements/1.1/description")){
                    description_content.append("내용:\n" +queryResult.valueMap.get(key).get(0) +"\n\n");
                }else{
                    // Any other property is shown only if it has at least one value and the
                    // ontology table has a non-empty Korean label for its URI. Only the first
                    // value and the first label are used.
                    ArrayList<StringBuffer> rdflabels = getRdfLabels(new StringBuffer(key));

                    if(queryResult.valueMap.get(key).size() <=0 || rdflabels.size() <=0) continue;

                    String fieldValue = queryResult.valueMap.get(key).get(0).toString();

                    if(StringUtils.equalsContent(key,"http://data.visitkorea.or.kr/property/reservationSites") || fieldValue.contains("http://") == false){//URL
                        description_content.append(rdflabels.get(0) +": "+  fieldValue+"\n\n");
                    }
                }
            }

            return description_content;
        }

        /**
         * Asks DataAdapter2.queryOntology for the text column of rows about the given URI, passing
         * the rdfs:label and ko filter values, and keeps every non-empty text in cursor order. It
         * opens and closes the content database itself, so get_description_in_coords reopens it
         * once for each unmatched key.
         */
        public static ArrayList<StringBuffer> getRdfLabels(StringBuffer rdfAbout){
            CharArrayBuffer buffer = getContentCharArrayBuffer();
            Cursor dbCursor
                    = DataAdapter2.instance.queryOntology(new StringBuffer("text"), new StringBuffer("_rdfabout"), rdfAbout, new StringBuffer("rdfslabelcomment"), new StringBuffer("rdfs:label"), new StringBuffer("lang"), new StringBuffer("ko"));

            ArrayList<StringBuffer> rdflabels = new ArrayList<StringBuffer>();

            while (dbCursor != null && dbCursor.getCount() != 0 && (dbCursor.getPosition() < dbCursor.getCount()))
            {
                StringBuffer rdflabel = new StringBuffer();
                dbCursor.copyStringToBuffer(0,buffer);
                // The text is appended before the size check, but an empty copy adds nothing and
                // the label is then dropped.
                rdflabel.append(buffer.data, 0, buffer.sizeCopied);

                if(buffer.sizeCopied > 0) {
                    rdflabels.add(rdflabel);
                }

                dbCursor.moveToNext();
            }
            releaseContentCharArrayBuffer();
            return rdflabels;
        }
    }

    /**
     * A plain holder passed to the listener. Field initializers run before the constructor body,
     * so the items list created on the items line is replaced by whatever the constructor
     * receives, null included.
     */
    public static class QueryResult  {
        public QueryResult(HashMap<String,ArrayList<StringBuffer>> valueMap, StringBuffer label, Double[] coords, int page, ArrayList<AutoRollItem> items, int mode) {
            this.valueMap = valueMap;
            this.label = label;
            this.coords = coords;
            this.page = page;
            this.items = items;
            this.mode = mode;
        }
        public HashMap<String,ArrayList<StringBuffer>> valueMap;
        public StringBuffer label;
        public Double[] coords;
        public int page;
        public int mode;
        public ArrayList<AutoRollItem> items = new ArrayList<AutoRollItem>();
    }

    /**
     * A single-use AsyncTask. doInBackground runs the HTTP GET on a worker thread, and
     * onPostExecute parses the reply and calls the listener on the main thread. All parse state
     * lives in instance fields, so concurrent tasks fill separate maps.
     */
    private static class QueryTask extends AsyncTask<Void, Void, StringBuffer> {

        @Override
        protected StringBuffer doInBackground(Void... params) {
            HttpGetClient hc = new HttpGetClient();
            // Mode 1 passes null contentValues, so only the URL is sent. A null reply is handled
            // in onPostExecute.
            return hc.sendGetRequest(url, contentValues);
        }

        public QueryTask(StringBuffer url, ContentValues contentValues, int mode, final int request_mode, StringBuffer strResource, ResultListener listener) {
            this.strResource = strResource;
            this.url = url;
            this.contentValues = contentValues;
            this.mode = mode;
            this.cur_request_ChainMode = request_mode;
            this.listener = listener;
        }

        /**
         * Used for modes 0, 2 and 3. Each element of a JSON array starts a fresh 10-slot row, and
         * objects with a "value" member fill the slot named by their parent key. After an element
         * is walked, its row is stored in valueMap under its name. For example,
         * {"name":{"value":"A"},"lat":{"value":"37.5"}} stores key "A" with "A" in slot 0 and
         * "37.5" in slot 4.
         */
        protected void init_jsonArrayParse(Object obj, int depth, String parentKey)throws JSONException{
            if(obj == null)
                return;

            if(obj instanceof JSONObject){
                JSONObject jObj = (JSONObject) obj;
                // Slot order is name, resource, description50, mindepic, lat, long, address,
                // category, categorylabel, tel. Unlike the local-database rows, this order
                // includes category, so tel is at index 9.
                if(jObj.has("value")){

                    String value = jObj.getString("value");

                    if(!StringUtils.equalsContent(parentKey,"")) {
                        switch (parentKey) {
                            case "name":
                                rArrayInfo.set(0, new StringBuffer(value));
                                break;
                            case "resource":
                                rArrayInfo.set(1, new StringBuffer(value));
                                break;
                            case "description50":
                                rArrayInfo.set(2, new StringBuffer(value));
                                break;
                            case "mindepic":
                                rArrayInfo.set(3, new StringBuffer(value));
                                break;
                            case "lat":
                                rArrayInfo.set(4, new StringBuffer(value));
                                break;
                            case "long":
                                rArrayInfo.set(5, new StringBuffer(value));
                                break;
                            case "address":
                                rArrayInfo.set(6, new StringBuffer(value));
                                break;
                            case "category":
                                rArrayInfo.set(7, new StringBuffer(value));
                                break;
                            case "categorylabel":
                                rArrayInfo.set(8, new StringBuffer(value));
                                break;
                            case "tel":
                                rArrayInfo.set(9, new StringBuffer(value));
                                break;
                            default:
                                break;
                        }
                    }
                }else{
                    // Objects without "value" are descended into key by key, and each key becomes
                    // the parent key used to pick a slot one level down.
                    Iterator<?> keys = jObj.keys();

                    while( keys.hasNext() ) {

                        String key = keys.next().toString();

                        Object value = jObj.get(key);

                        init_jsonArrayParse(value, depth+1, key);

                    }
                }

            }else if (obj instanceof JSONArray){

                JSONArray jArray = (JSONArray) obj;

                for(int i =0; i<jArray.length(); i++){


                    // The row is replaced before each element is walked, so no values carry over
                    // from one element to the next.
                    rArrayInfo = new ArrayList<StringBuffer>();
                    rArrayInfo.add(new StringBuffer());//name
                    rArrayInfo.add(new StringBuffer());//resource
                    rArrayInfo.add(new StringBuffer());//description50
                    rArrayInfo.add(new StringBuffer());//mindepic
                    rArrayInfo.add(new StringBuffer());//lat
                    rArrayInfo.add(new StringBuffer());//long
                    rArrayInfo.add(new StringBuffer());//address
                    rArrayInfo.add(new StringBuffer());//category
                    rArrayInfo.add(new StringBuffer());//categorylabel
                    rArrayInfo.add(new StringBuffer());//tel



                    // key == String.valueOf(i)
                    Object value = jArray.get(i);
                    init_jsonArrayParse(value, depth+1, Integer.toString(i));

                    // Rows that got no name are dropped. Array elements that are plain strings
                    // never reach the value branch, so they leave the name empty and add nothing.
                    if(StringUtils.equalsContent(rArrayInfo.get(0),"")){
                        continue;
                    }else{
                        // Rows are keyed by name, so a later element with the same name replaces
                        // the earlier row.
                        valueMap.put(rArrayInfo.get(0).toString(), rArrayInfo);
                    }
                }
            }
        }

        /**
         * Used for mode 1. Every object key gets a fresh list in valueMap, and each "value" found
         * under that key is appended to that list. Arrays pass their label down, so
         * {"p":[{"value":"a"},{"value":"b"}]} gives p = ["a", "b"]. Keys that only lead to deeper
         * objects also remain in the map with empty lists.
         */
        protected void parseJson(Object obj, int depth, String textLabel) throws JSONException {
            if(obj == null) {
                return;
            }

            if(obj instanceof JSONObject){
                JSONObject jObj = (JSONObject) obj;

                if(jObj.has("value")){
                    String value = jObj.getString("value");

                    // A value is kept only when its label already has a list. A value object
                    // reached directly under the top-level resource label, which never gets a
                    // list, is ignored.
                    if( valueMap.containsKey(textLabel) ){
                        valueMap.get(textLabel).add(new StringBuffer(value));
                    }
                }else{// JSONObject 내부에 "Key"만 있으니까, Key들만 재귀호출 처리
                    Iterator<?> keys = jObj.keys();
                    while( keys.hasNext() ) {
                        String key = keys.next().toString();
                        Object value = jObj.get(key);

                        // The list is created before recursing, so values found inside land in it.
                        // A repeated key at another depth resets its list.
                        valueMap.put(key, new ArrayList<StringBuffer>());

                        parseJson(value, depth+1, key);
                    }
                }
            }else if (obj instanceof JSONArray){
                JSONArray jArray = (JSONArray) obj;
                for(int i =0; i<jArray.length(); i++){
                    // key == String.valueOf(i)
                    Object value = jArray.get(i);

                    parseJson(value, depth+1, textLabel);
                }
            }
        }

        @Override
        protected void onPostExecute(StringBuffer result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    // Mode 0 (Process_Query) and modes 2 and 3 parse a list of rows. Mode 1
                    // (Process_Resource) parses the properties of one resource.
                    switch(mode){
                        case 0:
                        case 2:
                        case 3:
                            // Every top-level member is walked with the label "main". Arrays
                            // anywhere under the members become rows, whichever member holds them.
                            JSONObject jsonObject = new JSONObject(result.toString());

                            Iterator<?> keys = jsonObject.keys();

                            while( keys.hasNext() ) {
                                String key = keys.next().toString();
                                Object value = jsonObject.get(key);
                                init_jsonArrayParse(value, 0, "main");
                            }

                            break;

                        case 1:
                            // Mode 1 fills valueMap with property URIs mapped to their value
                            // lists, which get_description_in_coords later reads.
                            JSONObject resourceObject = new JSONObject(result.toString());
                            // The reply is keyed by the full resource URI, so the prefix stripped
                            // in Process_Resource is put back in front of the id.
                            Object resourceText = resourceObject.get(MyApplication.instance.getResources().getString(R.string.query_select_resource_url)+strResource.toString());
                            parseJson(resourceText, 0 ,strResource.toString());
                            break;

                        default: break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The listener is called in every case, including a null reply, a failed parse or an
            // unknown mode. In those cases the map is empty. coords starts as an empty array and
            // the label as the empty result field, and get_description_in_coords replaces them
            // when the map holds lat, long or label keys.
            listener.onResult(new QueryResult(valueMap, this.result, coords, cur_request_ChainMode, items, mode));
        }

        private ResultListener listener = null;
        private ContentValues contentValues;
        private int mode;
        private StringBuffer strResource, url;
        /**
         * Set from the constructor's request mode and returned as QueryResult.page.
         */
        private int cur_request_ChainMode = -1;
        /**
         * The row being filled for the current array element in init_jsonArrayParse.
         */
        private ArrayList<StringBuffer> rArrayInfo;
        private ArrayList<AutoRollItem> items = new ArrayList<AutoRollItem>();
        /**
         * Starts with length 0, which is why get_description_in_coords checks the length before
         * writing coordinates.
         */
        private Double[] coords = new Double[0];
        /**
         * Maps row names to row slots in modes 0, 2 and 3, and property URIs to value lists in
         * mode 1.
         */
        private HashMap<String,ArrayList<StringBuffer>> valueMap = new HashMap<String, ArrayList<StringBuffer>>();
        private StringBuffer result = new StringBuffer();

    }

    /**
     * Receives one QueryResult per executed task, on the main thread, after parsing has finished.
     */
    public interface ResultListener {
        void onResult(QueryResult result);
    }
}
