/*
 * Stores metrics and the contexts they belong to in two SQLite tables, `metrics` and
 * `metric_contexts`, through Room. The constructor builds four prepared adapters that insert or
 * delete a row by id, and the DAO methods reuse them inside short transactions on the shared
 * database. One-shot queries acquire a pooled statement, bind arguments, map the cursor and
 * release both in `finally`. The two `observe` methods return Flowables that rerun their query
 * whenever their table changes. Dates and dimension maps pass through `DateConverter` and
 * `MapConverter` both when written and when read back.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.converters.DateConverter;
import app.converters.MapConverter;
import app.metrics2.MetricContextEntity;
import app.metrics2.MetricEntity;

/**
 * Generated-style implementation of `MetricDao`; `insertMetrics` and `addMetric` run the inherited
 * method inside one transaction, while the other overrides work directly on the tables.
 */
public final class MetricDaoImpl extends MetricDao {
  /**
   * Shared database handle; every adapter, query and transaction in this class goes through it.
   */
  private final RoomDatabase __db;
  /**
   * Adapters are created once in the constructor and reuse their compiled SQL for each call.
   */
  private final EntityInsertionAdapter<MetricEntity> metricInsertionAdapter;
  private final EntityInsertionAdapter<MetricContextEntity> metricContextInsertionAdapter;
  private final EntityDeletionOrUpdateAdapter<MetricEntity> metricDeletionAdapter;
  private final EntityDeletionOrUpdateAdapter<MetricContextEntity> metricContextDeletionAdapter;
  public MetricDaoImpl(final RoomDatabase database) {
    this.__db = database;
    // Writes a `MetricEntity` into the six columns in the order listed in `createQuery`; bind
    // indexes must stay in step with that column list.
    this.metricInsertionAdapter = new EntityInsertionAdapter<MetricEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, MetricEntity value) {
        // The SQL wraps this value in `nullif(?, 0)`, so an id of 0 becomes NULL and SQLite
        // assigns the next rowid, e.g. id 0 inserts as a new row while id 7 inserts as row 7.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindDouble(3, value.getValue());
        // The date is stored as a long timestamp and turned back into a `Date` by
        // `timestampToDate` when read.
        stmt.bindLong(4, DateConverter.dateToTimestamp(value.getTime()));
        stmt.bindLong(5, value.getContextId());
        // Dimensions are stored as JSON text; a null JSON string is written as SQL NULL rather
        // than passed to `bindString`.
        final String _tmp = MapConverter.toJson(value.getDimensions());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
      }

      @Override
      public String createQuery() {
        // `OR ABORT` makes an insert with an existing id fail with an exception, so `insertMetric`
        // does not return in that case.
        return "INSERT OR ABORT INTO `metrics` (`id`,`name`,`value`,`time`,`contextId`,`dimensions`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    // Writes a `MetricContextEntity`, with a nullable referrer bound as NULL.
    this.metricContextInsertionAdapter = new EntityInsertionAdapter<MetricContextEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, MetricContextEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getEventCount());
        stmt.bindLong(3, value.getSegmentCount());
        if (value.getReferrer() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReferrer());
        }
      }

      @Override
      public String createQuery() {
        // `OR IGNORE` skips a conflicting row without error; SQLite then reports no insert, which
        // `insertAndReturnId` returns as -1.
        return "INSERT OR IGNORE INTO `metric_contexts` (`id`,`eventCount`,`segmentCount`,`referrer`) VALUES (nullif(?, 0),?,?,?)";
      }
    };
    // Deletion needs only the primary key, so the other fields of the entity are never read.
    this.metricDeletionAdapter = new EntityDeletionOrUpdateAdapter<MetricEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, MetricEntity value) {
        stmt.bindLong(1, value.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `metrics` WHERE `id` = ?";
      }
    };
    this.metricContextDeletionAdapter = new EntityDeletionOrUpdateAdapter<MetricContextEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, MetricContextEntity value) {
        stmt.bindLong(1, value.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `metric_contexts` WHERE `id` = ?";
      }
    };
  }

  /**
   * Returns the total row count of `metrics`; `count(*)` yields one row, and the `else` branch
   * returns 0 only if the cursor were empty.
   */
  @Override
  public int countMetrics() {
    final String _sql = "\n"
            + "        SELECT count(*) from metrics\n"
            + "        ";
    // Statements come from a pool, so each acquire is paired with `release` in the `finally`
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Guards against blocking database work running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * If the inherited call throws, `setTransactionSuccessful` is skipped and `endTransaction` rolls
   * back every write it made. Inner methods such as `insertContext` open their own transactions,
   * which nest inside this one on Android's SQLite.
   */
  @Override
  public void insertMetrics(MetricContextEntity context, List<MetricEntity> metrics) {
    __db.beginTransaction();
    try {
      super.insertMetrics(context, metrics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected int deleteContext(MetricContextEntity metricContextEntity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=metricContextDeletionAdapter.handle(metricContextEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected int deleteMetrics(MetricEntity... metricEntities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=metricDeletionAdapter.handleMultiple(metricEntities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * `LIMIT 1` caps the result at one matching context, so the list is either empty or has a single
   * element.
   */
  @Override
  protected List<MetricContextEntity> findContext(int segmentCount, int eventCount,
      String referrer) {
    final String _sql = "\n"
            + "        SELECT * from metric_contexts\n"
            + "        WHERE segmentCount = ?\n"
            + "        AND eventCount = ?\n"
            + "        AND referrer = ?\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Arguments bind in the order of the placeholders: segment count, event count, then referrer.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, segmentCount);
    _argIndex = 2;
    _statement.bindLong(_argIndex, eventCount);
    _argIndex = 3;
    if (referrer == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, referrer);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "eventCount");
      final int _cursorIndexOfSegmentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentCount");
      final int _cursorIndexOfReferrer = CursorUtil.getColumnIndexOrThrow(_cursor, "referrer");
      // The cursor's row count presizes the list so it does not need to grow while filling.
      final List<MetricContextEntity> _result = new ArrayList<MetricContextEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MetricContextEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpEventCount;
        _tmpEventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final int _tmpSegmentCount;
        _tmpSegmentCount = _cursor.getInt(_cursorIndexOfSegmentCount);
        final String _tmpReferrer;
        _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
        _item = new MetricContextEntity(_tmpId,_tmpEventCount,_tmpSegmentCount,_tmpReferrer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Emits the metrics of one context and re-emits whenever `metrics` changes; `createFlowable` is
   * told the query runs in a transaction.
   */
  @Override
  public Flowable<List<MetricEntity>> observeMetricsByContext(long contextId) {
    final String _sql = "\n"
            + "        SELECT * from metrics\n"
            + "        WHERE contextId = ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contextId);
    return RxRoom.createFlowable(__db, true, new String[]{"metrics"}, new Callable<List<MetricEntity>>() {
      @Override
      public List<MetricEntity> call() throws Exception {
        // The read happens inside a transaction that is marked successful only after the whole
        // list is built.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfContextId = CursorUtil.getColumnIndexOrThrow(_cursor, "contextId");
            final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
            final List<MetricEntity> _result = new ArrayList<MetricEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final MetricEntity _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final double _tmpValue;
              _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
              final Date _tmpTime;
              // The stored long is turned back into a `Date`, the inverse of the conversion in the
              // insert adapter.
              _tmpTime = DateConverter.timestampToDate(_cursor.getLong(_cursorIndexOfTime));
              final long _tmpContextId;
              _tmpContextId = _cursor.getLong(_cursorIndexOfContextId);
              final Map<String, Object> _tmpDimensions;
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfDimensions);
              // Dimensions JSON is parsed back into a map for each row.
              _tmpDimensions = MapConverter.toMap(_tmp_1);
              _item = new MetricEntity(_tmpId,_tmpName,_tmpValue,_tmpTime,_tmpContextId,_tmpDimensions);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The same bound statement serves every emission, so it is released only when the callable
      // is finalized, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Counts metrics with the given `contextId`; a context with no metrics gives 0.
   */
  @Override
  protected int countMetricsByContext(long contextId) {
    final String _sql = "\n"
            + "        SELECT count(*) from metrics\n"
            + "        WHERE contextId = ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contextId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Wraps the inherited `addMetric` in one transaction, so its context lookup or insert and its
   * metric insert commit or roll back together.
   */
  @Override
  public void addMetric(int segmentCount, int eventCount, String referrer, String name,
      double value, Map<String, ?> dimension, Date date) {
    __db.beginTransaction();
    try {
      super.addMetric(segmentCount, eventCount, referrer, name, value, dimension, date);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected long insertContext(MetricContextEntity metricContextEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = metricContextInsertionAdapter.insertAndReturnId(metricContextEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected long insertMetric(MetricEntity metricEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = metricInsertionAdapter.insertAndReturnId(metricEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Emits every context in ascending id order and re-emits only on changes to `metric_contexts`;
   * edits to `metrics` alone do not trigger it.
   */
  @Override
  public Flowable<List<MetricContextEntity>> observeContexts() {
    final String _sql = "\n"
            + "        SELECT * from metric_contexts\n"
            + "        ORDER BY id ASC\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, true, new String[]{"metric_contexts"}, new Callable<List<MetricContextEntity>>() {
      @Override
      public List<MetricContextEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "eventCount");
            final int _cursorIndexOfSegmentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentCount");
            final int _cursorIndexOfReferrer = CursorUtil.getColumnIndexOrThrow(_cursor, "referrer");
            final List<MetricContextEntity> _result = new ArrayList<MetricContextEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final MetricContextEntity _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final int _tmpEventCount;
              _tmpEventCount = _cursor.getInt(_cursorIndexOfEventCount);
              final int _tmpSegmentCount;
              _tmpSegmentCount = _cursor.getInt(_cursorIndexOfSegmentCount);
              final String _tmpReferrer;
              _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
              _item = new MetricContextEntity(_tmpId,_tmpEventCount,_tmpSegmentCount,_tmpReferrer);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement once the Flowable's callable is garbage-collected,
        // matching the pattern in `observeMetricsByContext`.
        _statement.release();
      }
    });
  }
}
