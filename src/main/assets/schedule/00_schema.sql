CREATE TABLE AppConfiguration (config_key TEXT, value TEXT);
CREATE TABLE Texts (foreign_id INTEGER, type INTEGER, value TEXT);
CREATE TABLE Events (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT,
  photo_credit TEXT, photo_credit2 TEXT, photo_suffix TEXT, photo_suffix2 TEXT,
  link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT,
  generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT,
  tags TEXT, sort_order INTEGER);
CREATE TABLE Artists (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT,
  photo_credit TEXT, photo_credit2 TEXT, photo_suffix TEXT, photo_suffix2 TEXT,
  link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT,
  generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT,
  tags TEXT, sort_order INTEGER, country TEXT, style TEXT);
CREATE TABLE Venues (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT,
  photo_credit TEXT, photo_credit2 TEXT, photo_suffix TEXT, photo_suffix2 TEXT,
  gps_latitude REAL, gps_longitude REAL,
  link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT,
  generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT,
  tags TEXT);
CREATE TABLE Shows (_id INTEGER PRIMARY KEY, object_type INTEGER, object_id INTEGER,
  venue_id INTEGER, date_start TEXT, time_start TEXT, date_end TEXT, time_end TEXT, ref_date TEXT,
  link_ticket TEXT, price TEXT, sort_order INTEGER, tags TEXT);
CREATE TABLE Performances (show_id INTEGER, artist_id INTEGER);
CREATE VIEW ShowsExtended AS
  SELECT s._id AS _id, s.object_type AS object_type, s.object_id AS object_id,
    CASE s.object_type WHEN 0 THEN e.title WHEN 2 THEN a.title END AS object_title,
    CASE s.object_type WHEN 0 THEN e.subtitle WHEN 2 THEN a.subtitle END AS object_subtitle,
    CASE s.object_type WHEN 0 THEN e.photo_suffix WHEN 2 THEN a.photo_suffix END AS object_photo_suffix,
    s.venue_id AS venue_id, s.date_start AS date_start, s.time_start AS time_start, s.date_end AS date_end,
    s.time_end AS time_end, s.ref_date AS ref_date, s.tags AS tags
  FROM Shows s LEFT JOIN Events e ON s.object_type = 0 AND e._id = s.object_id
    LEFT JOIN Artists a ON s.object_type = 2 AND a._id = s.object_id;
