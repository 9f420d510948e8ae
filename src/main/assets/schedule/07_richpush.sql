INSERT INTO Texts (foreign_id, type, value) VALUES
  (110, 0, 'Loading…'),
  (103901, 0, 'The details of this alert could not be loaded.'),
  (103902, 0, 'More');
