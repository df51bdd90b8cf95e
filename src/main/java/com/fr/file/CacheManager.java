package com.fr.file;

import com.fr.base.XMLFileManager;
import com.fr.cache.MemoryStoreEvictionPolicy;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * The cache settings of the server's templates and data, resources/cache.xml:
 * {@code <CacheManager alwaysReloadTpl=".."><DBConfig maxElementsInMemory memoryStoreEvictionPolicy
 * timeToIdleSeconds timeToLiveSeconds/></CacheManager>}.
 */
public class CacheManager extends XMLFileManager {

    private static CacheManager instance;

    private boolean alwaysReloadTpl = false;
    private DBConfig dbConfig = new DBConfig();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
            instance.readXMLFile();
        }
        return instance;
    }

    /**
     * Takes the configuration of the stream as the server's and writes it to its file.
     */
    public static void readInputStream(InputStream in) throws Exception {
        getInstance().replaceXMLFile(in);
    }

    public String fileName() {
        return "cache.xml";
    }

    /**
     * @return whether a template is read again from its file each time it is opened
     */
    public boolean isAlwaysReloadTpl() {
        return alwaysReloadTpl;
    }

    /**
     * @return the cache of the data read from databases
     */
    public DBConfig getDbConfig() {
        return dbConfig;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            alwaysReloadTpl = reader.getAttrAsBoolean("alwaysReloadTpl", false);
        } else if ("DBConfig".equals(reader.getTagName())) {
            dbConfig = new DBConfig();
            dbConfig.maxElementsInMemory = reader.getAttrAsInt("maxElementsInMemory", dbConfig.maxElementsInMemory);
            dbConfig.memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.fromString(reader.getAttrAsString("memoryStoreEvictionPolicy", null));
            dbConfig.timeToIdleSeconds = reader.getAttrAsLong("timeToIdleSeconds", dbConfig.timeToIdleSeconds);
            dbConfig.timeToLiveSeconds = reader.getAttrAsLong("timeToLiveSeconds", dbConfig.timeToLiveSeconds);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CacheManager").attr("alwaysReloadTpl", alwaysReloadTpl);
        writer.startTAG("DBConfig").attr("maxElementsInMemory", dbConfig.maxElementsInMemory)
                .attr("memoryStoreEvictionPolicy", dbConfig.memoryStoreEvictionPolicy.toString())
                .attr("timeToIdleSeconds", dbConfig.timeToIdleSeconds).attr("timeToLiveSeconds", dbConfig.timeToLiveSeconds).end();
        writer.end();
    }

    /**
     * How many entries the cache of database data keeps, which it drops first, and for how long.
     */
    public static class DBConfig {
        private int maxElementsInMemory = 10000;
        private MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.LRU;
        private long timeToIdleSeconds = 600;
        private long timeToLiveSeconds = 1800;

        public int getMaxElementsInMemory() {
            return maxElementsInMemory;
        }

        public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
            return memoryStoreEvictionPolicy;
        }

        public long getTimeToIdleSeconds() {
            return timeToIdleSeconds;
        }

        public long getTimeToLiveSeconds() {
            return timeToLiveSeconds;
        }
    }
}
