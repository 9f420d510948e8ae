INSERT INTO Texts (foreign_id, type, value) VALUES
  (103901, 0, 'The details of this alert could not be loaded.'),
  (103902, 0, 'More');
