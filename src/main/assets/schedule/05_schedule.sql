CREATE TABLE Tags (_id INTEGER PRIMARY KEY, title TEXT);
INSERT INTO Texts (foreign_id, type, value) VALUES
  (50902, 0, 'Distance'),
  (50903, 0, 'Title'),
  (50904, 0, 'Sort order'),
  (51300, 0, 'All'),
  (50703, 0, 'Your location is not available.'),
  (101300, 0, 'Location settings'),
  (112, 0, 'Nothing could be shown.'),
  (110, 0, 'Try again'),
  (51700, 0, 'More than 50 km'),
  (51701, 0, '%.1f km'),
  (51702, 0, '%d m');
