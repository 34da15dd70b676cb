/*
 * Loads one mission on a background thread. run reads a text resource made of '@'-terminated
 * sections and fills a MissionData from them. It then reads numbered integer blocks from a
 * companion data resource through DataReader, and sets ready last. setLevel must be called before
 * start, because run builds both resource paths from mission.missionId and writes into that
 * object. Header sections marked with '*' set starPos, which decides how the plain sections after
 * them are parsed.
 */
import java.util.Vector;

public class MissionLoader
implements Runnable
{
    DataReader loader;
    MissionData mission;
    String missionText = null;
    int starPos = -1;
    /**
     * Set true only after every block has been read, at the end of run.
     */
    boolean ready;

    MissionLoader()
    {
        loader = new DataReader();
    }

    /**
     * Replaces any earlier MissionData, so fields parsed before are discarded.
     */
    public void setLevel(int l)
    {
        mission = new MissionData();
        mission.missionId = l;
    }

    public void start()
    {
        (new Thread(this)).start();
    }

    public void run()
    {
        int i = 0;
        Object obj = null;
        Object obj1 = null;
        String s = (new StringBuffer()).append("/mission/mission").append(mission.missionId).append(".txt").toString();
        String s1 = (new StringBuffer()).append("/mission/gamedata").append(mission.missionId).append(".c").toString();
        missionText = GameUtils.readTextResource(s);
        i = missionText.indexOf("@", 0);
        while(i != -1) 
        {
            String s2;
            String s3;
            // s3 keeps the raw text with its line breaks, because the cut after a header must be
            // measured in raw positions; s2 gets the stripped copy.
            s3 = s2 = missionText.substring(0, i);
            StringBuffer stringbuffer = new StringBuffer(s2);
            // Each pass deletes the first '\r' and refreshes s2, so the next indexOf sees the
            // shortened text.
            for(int i1 = s2.indexOf('\r'); i1 != -1; i1 = s2.indexOf('\r'))
            {
                stringbuffer = stringbuffer.deleteCharAt(i1);
                s2 = stringbuffer.toString();
            }

            for(int j1 = s2.indexOf('\n'); j1 != -1; j1 = s2.indexOf('\n'))
            {
                stringbuffer = stringbuffer.deleteCharAt(j1);
                s2 = stringbuffer.toString();
            }

            // A header containing '*' selects the section type by the star's position
            int lastStar = s2.lastIndexOf('*');
            if(lastStar >= 0)
            {
                // The last star index picks the case in parseSection: "**" gives 1 and "***" gives
                // 2.
                starPos = lastStar;
                // Cuts at the raw position of the last star plus 3; with the star at index 2, the
                // text resumes at index 5.
                missionText = missionText.substring(s3.lastIndexOf('*') + 3, missionText.length());
                i = missionText.indexOf("@", 0);
            } else
            {
                parseSection(s2);
                // Skips the '@' and the two characters after it.
                missionText = missionText.substring(i + 3, missionText.length());
                i = missionText.indexOf("@", 0);
            }
        }
        // Relies on compositeCount and spriteTypeCount from a type-1 section; unset counts load
        // nothing here.
        mission.compositeSprites = new Vector();
        int k1 = 0;
        do
        {
            if(k1 >= mission.compositeCount)
            {
                break;
            }
            // Block numbers start at 1, so layer k1 reads block k1+1.
            int ai1[][] = loader.readData(k1 + 1, s1);
            mission.compositeSprites.addElement(ai1);
            k1++;
        } while(true);
        // Blocks follow the layers: with compositeCount 3, mapSource is block 4, frontLayer 8, boss
        // from 9.
        mission.mapSource = loader.readData(mission.compositeCount + 1, s1);
        mission.midLayer = loader.readData(mission.compositeCount + 2, s1);
        mission.platforms = loader.readData(mission.compositeCount + 3, s1);
        mission.backLayer = loader.readData(mission.compositeCount + 4, s1);
        mission.frontLayer = loader.readData(mission.compositeCount + 5, s1);
        mission.bossParts = new Vector();
        for(int i2 = 0; i2 < mission.spriteTypeCount; i2++)
        {
            int ai2[][] = loader.readData(mission.compositeCount + 6 + i2, s1);
            mission.bossParts.addElement(ai2);
        }

        ready = true;
    }

    private void parseSection(String s)
    {
        Vector vector = new Vector();
        // Any other starPos, including the initial -1, leaves the mission unchanged.
        switch(starPos)
        {
        case 2:
            Vector vector2 = splitFields(s);
            // Calling toString before parseInt works whether splitFields stored an Integer or a
            // String.
            mission.imageSetCount = Integer.parseInt(vector2.elementAt(0).toString());
            mission.specIds = new int[mission.imageSetCount];
            mission.imageSetFiles = new String[mission.imageSetCount];
            mission.imageSetSizes = new int[mission.imageSetCount];
            // Entries come in triples after the count; with a count of 2 they are fields 1-3 and
            // 4-6.
            for(int i2 = 0; i2 < mission.imageSetCount; i2++)
            {
                mission.specIds[i2] = Integer.parseInt(vector2.elementAt(1 + 3 * i2).toString());
                mission.imageSetFiles[i2] = vector2.elementAt(2 + 3 * i2).toString();
                mission.imageSetSizes[i2] = Integer.parseInt(vector2.elementAt(3 + 3 * i2).toString());
            }

            break;

        case 1:
            Vector vector1 = splitFields(s);
            mission.missionId = Integer.parseInt(vector1.elementAt(0).toString());
            mission.backgroundCount = Integer.parseInt(vector1.elementAt(1).toString());
            mission.startX = Integer.parseInt(vector1.elementAt(2).toString());
            mission.groundY = Integer.parseInt(vector1.elementAt(3).toString());
            mission.stageCount = Integer.parseInt(vector1.elementAt(4).toString());
            mission.compositeCount = Integer.parseInt(vector1.elementAt(5).toString());
            mission.spriteTypeCount = Integer.parseInt(vector1.elementAt(6).toString());
            break;
        }
    }

    /**
     * Splits on ';', and every field, the last included, must end with one. A field whose first
     * character is a digit becomes an Integer; any other field stays a String.
     */
    private Vector splitFields(String s)
    {
        Vector vector = new Vector();
        int i = 0;
        while(s.length() > 0) 
        {
            int j = s.indexOf(";", 0);
            String s1 = s.substring(0, j);
            if(s1.charAt(0) >= '0' && s1.charAt(0) <= '9')
            {
                Integer integer = new Integer(Integer.parseInt(s1));
                vector.addElement(integer);
            } else
            {
                vector.addElement(s1);
            }
            s = s.substring(j + 1, s.length());
            i++;
        }
        return vector;
    }
}
