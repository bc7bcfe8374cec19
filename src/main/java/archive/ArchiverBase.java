package archive;

import telnerex.datamasking.DMTable;
import telnerex.parquet.AvroSchema;
import telnerex.parquet.ParquetFile;

import dao.DBModelInterface;

import graphtraversal.CollectSequence;
import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import utilities.SystemOut;
import utilities.Timer;

public abstract class ArchiverBase implements Archiver {
  /*===================================================================
            Data members
   ===================================================================*/
  protected String m_dbConnectUserName;
  protected String m_dbConnectPassword;
  protected String m_hostName;
  protected String m_archiveDestSchema;
  protected String m_archiveDestConnectUserName;
  protected String m_archiveDestConnectUserPassword;
  protected String m_archiveDestDbName;
  protected String m_archiveDestHost;
  protected String m_tnsName;
  protected String m_destTnsName;

  protected Config config;
  protected Controller controller;

  protected DBModelInterface destDB = null;
  protected DBModelInterface srcDB = null; 
  
  /**
   *    Set the controller and load connection settings from its config
   ===================================================================*/
  @Override
  public void setController(Controller controller) throws Exception {
    this.controller = controller;
    config = controller.getConfig();
    // archive receives its own srcDB and destDB parameters; this field is the one used by
    // changeDestinationStatus.
    destDB = controller.getDestDB();
    
    m_dbConnectUserName = config.getUserName();
    m_dbConnectPassword = config.getPassword();
    m_hostName = config.getHostName();
    
    m_archiveDestSchema = config.getDestSchema();
    m_archiveDestConnectUserName = config.getDestUser();
    m_archiveDestConnectUserPassword = config.getDestPassword();
    m_archiveDestDbName = config.getDestDbName();
    m_archiveDestHost = config.getDestHost();
    
    m_tnsName = config.getTnsName();
    m_destTnsName = config.getDestTnsName();
  }
  
  public Controller getController() {
    return controller;
  }
  
  /**
   * Source table full names archived by the current run; this stays null until archive runs.
   */
  private Set<String> sourceTableFullNames = null;
  
  /**
   *    Main function leading to archiving. Processes all the information
   *    collected.
   *
   @param graphOper
   @param srcDB
   @param destDB
   @param archiveManager
   @param timer
   @param trialOnly
   ===================================================================*/
  @Override
  public void archive(GraphProcessor graphOper,
    DBModelInterface srcDB,
    DBModelInterface destDB,
    ArchiveNameManagerBase archiveManager,
    Timer timer,
    boolean trialOnly) throws Exception {
    timer.start("Archival");
    
    controller.pollParent();
    
    preArchive(graphOper, srcDB, destDB, archiveManager, trialOnly);
    
    controller.pollParent();
       
    timer.step();
    SystemOut.println("Archive operations begin");

    // one archiving operation per source table, sorted by source table full name
    ArrayList<CollectSequence> collectSeqList = graphOper.getCollectSeq();
    ArrayList<CollectSequence> archiveSeqList = new ArrayList<CollectSequence>();
    
    Map<String, CollectMapRow> restartMap = controller.getRestartMap();
    int i;
    synchronized (this) {
      // The set is replaced on every run under the lock because changeDestinationStatus iterates
      // it under the same lock, possibly from another thread.
      sourceTableFullNames = new TreeSet<String>();
    }
    for (i = 0; i < collectSeqList.size(); i++) {
      CollectSequence colSeq = collectSeqList.get(i);
      ExtendedTable srcTable = colSeq.getSrcTable();

      // Only the first collect sequence seen for each source table full name is archived; later
      // sequences for the same source table are skipped.
      if (archiveSeqList.contains(colSeq)
          || sourceTableFullNames.contains(srcTable.getFullName())) {
        continue;
      } else {
        archiveSeqList.add(colSeq);
        synchronized (this) {
          sourceTableFullNames.add(srcTable.getFullName());
        }
      }
    }
    
    // Sorting by full name gives a deterministic archiving order across runs and restarts.
    Collections.sort(archiveSeqList, new Comparator<CollectSequence>() {
      @Override
      public int compare(CollectSequence first, CollectSequence second) {
        return first.getSrcTable().getFullName().compareTo(second.getSrcTable().getFullName());
      }
    });

    for (i = 0; i < archiveSeqList.size(); i++) {
      CollectSequence colSeq = archiveSeqList.get(i);
      // lookup in restart map
      final CollectMapRow row = restartMap.get(colSeq.getClctTblName());
      // Every collect being archived must already have a restart map row; a missing row aborts the
      // whole run.
      if (row == null) {
        throw new Exception("Collect " + colSeq.getClctTblName()
          + " is not in the restart map at archiving time");
      }
      // On a restart, collects already fully archived are skipped without contacting the parent.
      if (row.isArchivingComplete()) {
        SystemOut.println("Collect " + row.getCollectTableName() + " is status "
          + row.getStatus() + ", archiving already completed");
        continue;
      }
      // Trial runs do not report the archiving start to the parent.
      if (!trialOnly) {
        controller.archivingStartedToParent(row.getSourceTableFullName());
      }
      // A negative value means archiving of this collect has not started; otherwise archiving
      // resumes after the recorded row.
      long archivedThrough = row.archivedThrough();
      if (archivedThrough < 0) {
        // not started yet
        row.setStatus("ARCHIVE_STARTED");
        SystemOut.println("Collect " + row.getCollectTableName() + " new status "
                + "ARCHIVE_STARTED");
        srcDB.modifyCollectRow(config.getCollectTableMapFullName(), row);
      } else {
        SystemOut.println("Collect " + row.getCollectTableName() + " is archived through row "
                + archivedThrough);
      }
      // The callback runs after each batch and persists the archived-through row, so a restart
      // resumes from the last completed batch.
      ArchivedThroughCallback callback = new ArchivedThroughCallback(archivedThrough) {
        @Override
        public void callback(long rowNumber) throws Exception {
          row.setArchivedThrough(rowNumber);
          SystemOut.println("Collect " + row.getCollectTableName()
                  + " is now archived through row "
                  + rowNumber);
          srcDB.modifyCollectRow(config.getCollectTableMapFullName(), row);
          // tell parent about progress. This happens every time a batch
          // is processed.
          int batchSize = config.getArchiveBatchSize();
          // The reported range assumes a full batch ending at rowNumber; for example, rowNumber
          // 2000 with batch size 500 reports rows 1501 to 2000.
          long startingRow = rowNumber - batchSize + 1;
          controller.archivingBatchDoneToParent(row.getSourceTableFullName(),
            startingRow, batchSize);
          controller.pollParent();
        }
      };
      controller.pollParent();
      archiveRows(colSeq.getClctTblName(), archiveManager, srcDB, destDB, callback, trialOnly);
      controller.pollParent();
      // Status becomes ARCHIVE_COMPLETE only if archiveRows returned normally; if it throws, the
      // row keeps ARCHIVE_STARTED and its last archived-through value.
      row.setStatus("ARCHIVE_COMPLETE");
      SystemOut.println("Collect " + row.getCollectTableName() + " new status "
              + "ARCHIVE_COMPLETE");
      srcDB.modifyCollectRow(config.getCollectTableMapFullName(), row);
      // tell parent about completion.
      controller.finishedToParent();
      controller.pollParent();
    } // loop over all archive tables
    
    //
    // Give each table in Destination the completion time 
    //
    if (destDB != null) {
      // One timestamp is shared by every destination table of this run.
      long currentTime = System.currentTimeMillis();
      SystemOut.println("Updating completion time for all dest tables to " + currentTime);
      
      StringBuffer sb = new StringBuffer();
      for (String fullName : sourceTableFullNames) {
        SystemOut.println("Updating completion time for dest table " + fullName);
        List<ArchiveMapRow> archiveRows = null;
        ArchiveMapRow amapRow = null;

        archiveRows = destDB.lookupArchiveMapRows(
              config.getArchiveTableMapFullName(),
              fullName, config.getCurrentJobId(), -1);
  
        // Each source table must have exactly one archive map row for the current job. Otherwise
        // the run aborts, and tables already updated keep their new completion time.
        if (archiveRows.size() != 1) {
          throw new Exception(""+archiveRows.size()+" archive map row(s) found for "+fullName);
        }
        
        amapRow = archiveRows.get(0);
        
        // Each line has the form "sourceFullName,archiveTableName" and is sent to the parent as
        // ARCHIVE_MAP.
        sb.append(fullName+","+amapRow.getArchiveTableName()+"\n");
        
        amapRow.setCompletionTime(currentTime);      
                   
        destDB.modifyArchiveRow(config.getArchiveTableMapFullName(), amapRow);
      }
      
      controller.opToParent("ARCHIVE_MAP", sb.toString());
      
      controller.pollParent();
    }
    
    postArchive(graphOper, srcDB, destDB, archiveManager, trialOnly);
    
    controller.pollParent();
    
    timer.stop();
  }
  
  /**
   *    Rows archived, keyed and sorted by full source table name
   */
  protected Map<String, Long> rowsArchivedMap = new TreeMap<>();
  
  /**
   * Accumulates counts across calls for the same source table; the map stays sorted by full name.
   */
  protected void addRowsArchived(String fullName, long rowsArchived) {
    Long val = rowsArchivedMap.get(fullName);
    if (val == null) {
      rowsArchivedMap.put(fullName, rowsArchived);
    } else {
      long newval = val.longValue() + rowsArchived;
      rowsArchivedMap.remove(fullName);
      rowsArchivedMap.put(fullName, newval);
    }
  }

  /**
   *    Get a map of rows archived sorted by full source table name
   */
  @Override
  public Map<String, Long> getRowsArchivedMap() {
    return rowsArchivedMap;
  }
  
  /**
   *    Archive one simplified source. Not supported by this archiver.
   *    @return # of rows archived
   */
  @Override
  public long simplifiedArchive(ExtendedTable srcTable,
      String sqlSelect,
      String fullName,
      String modifiedFullName,
      DBModelInterface srcDB,
      DBModelInterface destDB,
      boolean useRowID,
      DMTable dmTable) throws Exception {
    // This archiver always rejects simplified archiving.
    throw new Exception("Simplified archiving is not supported for this archiver");
  }
  
  @Override
  public void changeDestinationStatus(String status) throws Exception {
    synchronized (this) {

      // Does nothing before archive has built the set of source tables, or when there is no
      // destination database.
      if (destDB != null && sourceTableFullNames != null) {
        SystemOut.println("Updating status for all dest tables to " + status);
        long currentTime = System.currentTimeMillis();

        //
        // Give each table in Destination its new status
        //

        for (String fullName : sourceTableFullNames) {
          SystemOut.println("Updating status for dest table " + fullName);
          List<ArchiveMapRow> archiveRows = null;
          ArchiveMapRow amapRow = null;

          archiveRows = destDB.lookupArchiveMapRows(
                  config.getArchiveTableMapFullName(),
                  fullName, config.getCurrentJobId(), -1);

          if (archiveRows.size() != 1) {
            throw new Exception("" + archiveRows.size() + " archive map row(s) found for " + fullName);
          }

          amapRow = archiveRows.get(0);

          amapRow.setArchiveTableStatus(status);
          amapRow.setCompletionTime(currentTime);

          destDB.modifyArchiveRow(config.getArchiveTableMapFullName(), amapRow);
        }
      }
    }
  }
  
 /**
  *    Removes all files under specified directory
  *    @param dir
  */
  public void removeAllFiles(String dir) {
    SystemOut.println("Removing all files under " + dir);
    File f = new File(dir);
    // Only direct children are deleted. File.delete reports failure by returning false rather than
    // throwing, so a non-empty subdirectory silently remains.
    File[] children = f.listFiles();
    if (children == null) {
      // not a directory, or it could not be read
      return;
    }
    for (File child : children) {
      SystemOut.println("Removing " + child.getAbsolutePath());
      try {
        child.delete();
      } catch (Exception ex) {
        SystemOut.printStackTrace(ex, false);
      }
    }
  }
  
  /**
   *    Removes specified file
   *    @param path
   */
  public void removeFile(String path) {
    File f = new File(path);
    try {
      if (f.exists()) {
        SystemOut.println("Removing " + path);
        f.delete();
      } else {
        SystemOut.println("File " + path + " does not exist");
      }
    } catch (Exception ex) {
      SystemOut.printStackTrace(ex, false);
    }
  }

  /**
   *    Delete data used for restarting. Nothing to do here.
   */
  @Override
  public void removeRestartInfo() {
  }

  /**
   *    Run archive cleanup according to type of parquet/xml
   @param controller
   @param config
   */
  public static void RunArchiveCleanup(Controller controller, Config config) throws Exception {
    int ndays = config.getnDaysToRetain();
    // When both folders are configured, the parquet folder takes precedence and xml cleanup does
    // not run.
    if (config.getParquetFolder() != null) {
      // In-progress files are kept for at least one day
      int ndaysSafe = (ndays <= 0) ? 1 : ndays;
      archiveCleanup(controller, ndays, ".parquet",
              config.getParquetFolder(), 3, null);
      archiveCleanup(controller, ndaysSafe, ".parquet.in_progress",
              config.getParquetFolder(), 3, null);
      archiveCleanup(controller, ndaysSafe, ".parquet.in_progress.crc",
              config.getParquetFolder(), 3, null);
    } else if (config.getXmlFolder() != null) {
      // No guid check for xml/xsd files
      archiveCleanup(controller, ndays, ".xml",
              config.getXmlFolder(), 1, null);
      archiveCleanup(controller, ndays, ".xsd",
              config.getXsdFolder(), 1, null);
    } else {
      throw new Exception("Unrecognized archiving type in RunArchiveCleanup");
    }
  }

  /**
 * Check that the guid specified in the parquet file header
 * agrees with the guid in the job config, subclient id agrees, and that the
 * guid is not None
   @param controller
   @param file
   @param curGuid
   @param curScid
   @return true if the file may be removed
   */
  public static boolean checkParquetForCleanup(Controller controller, String file, String curGuid, int curScid) {
    // Without a usable job guid or subclient id, files may be removed without opening them.
    if (curGuid == null || curGuid.equals("None")) {
      // allow all files since guid is None
      return true;
    } else if (curScid <= 0) {
      // allow all files since subclient is not correct
      return true;
    }
    ParquetFile pf = new ParquetFile(controller);
    try {
      SystemOut.println("Checking parquet file: " + file);
      pf.openFile(file);
      AvroSchema sch = pf.getAvroSchemaDirectlyFromHeader();
      Integer scid = sch.getSubclientId();
      // A missing subclient id is treated as 0, which makes the file removable below.
      int scidInt = scid == null ? 0 : scid.intValue();
      String guid = sch.getCommCellGUID();
      if ((guid == null) || guid.equals("None") || scidInt <= 0) {
        SystemOut.println("File " + file + " either has no guid, or no subclient id, so can be removed");
        return true;
      } else {
        if (!guid.equals(curGuid)) {
          SystemOut.println("File " + file + " has a different guid");
          return false;
        }
        if (scidInt != curScid) {
          SystemOut.println("File " + file + " has a different subclient id");
          return false;
        }
        SystemOut.println("File " + file + " has matching guid and subclient id");
        return true;
      }
    } catch (Throwable t) {
      SystemOut.println("File " + file + " is ignored due to exception that is ignored: " + t);
      SystemOut.printStackTrace(t, false);
      return false;
    } finally {
      try {
        pf.close();
      } catch (IOException e) {
        SystemOut.printStackTrace(e, false);
      }
    }
  }

  /**
 * archiveCleanup
 * Utility method that removes older archive files. Finds files matching "*.ext" under the
 * folder defined (recursively). Only files older than ndays are eliminated. Multi-level
 * directories are removed if no files remain in them. Parquet files whose guid or subclient
 * id differ from the job's, or that cannot be read, are kept.
   @param controller
   @param ndays
   @param ext
   @param folder
   @param levels
   @param prefix
   */
 public static void archiveCleanup (Controller controller, int ndays, String ext,
    String folder, int levels, String prefix) throws Exception {
    SystemOut.println("Retaining " + ndays + " days in folder " + folder + " with extension " + ext+" and levels "+levels);
    // Zero makes every file modified before now eligible for removal.
    if (ndays < 0) {
      SystemOut.println("Correcting negative ndays to zero");
      ndays = 0;
    }
    File rootFolder = new File (folder);
    String rootFolderPath = rootFolder.getAbsolutePath();
    // The product is computed in long so large retention periods do not overflow int; for example,
    // 30 days gives 2,592,000,000 ms, which is above the int maximum.
    long daysMsec = 24L*3600L*1000L*ndays;
    Config config = controller.getConfig();
    String curGuid = config.getCommCellGuid();
    int curScid = config.getSubClientId();
    
    long curTime = System.currentTimeMillis();
    long timeThreshold = curTime - daysMsec;
    SystemOut.println("Current time "+curTime+", threshold "+timeThreshold);
    List<String> files = ParquetArchiver.findExtFiles(new File(folder), ext);
    Set<String> dirs = new TreeSet<> ();
    for (String file : files) {
      File f = new File(file);
      long modTime = f.lastModified();
      if (modTime < timeThreshold) {
        // The guid and subclient check applies only to the exact ".parquet" extension, not to
        // in-progress or checksum files.
        if (ext.equals(".parquet")) {
         boolean cleanup = checkParquetForCleanup(controller, file, curGuid, curScid);
         if (!cleanup) {
           SystemOut.println("Not removing " + file + " with eligible mtime " + modTime);
           continue;
         }
        }
        // A null prefix removes every eligible file. The prefix is checked after the parquet
        // header check, so a file can be opened and then skipped.
        if (prefix != null && (!f.getName().startsWith(prefix))) {
          continue;
        }
        SystemOut.println("Removing "+file+" with mtime "+modTime);
        // Note parent directories, up the number of levels specified
        File parent = f;
        // Records up to `levels` ancestor directories of each removed file; for example, with
        // levels 3, root/a/b/c/x.parquet records c, b and a.
        for (int i = 0; i < levels; i++) {
          parent = parent.getParentFile();
          if (parent == null || parent.getAbsolutePath().equals(rootFolderPath)) {
            break;
          }
          dirs.add(parent.getAbsolutePath());
        }
        // The result of delete is not checked; a file that could not be deleted is still counted
        // among the removed files.
        f.delete();
      }
    }
    // Any empty dirs?
    for (String dir : dirs) {
      // The cleanup root itself is never removed, even when it is empty.
      if (dir.equals(rootFolderPath)) {
        continue;
      }
      ParquetArchiver.removeRecursivelyIfEmpty(new File(dir));
    }
  }
}
