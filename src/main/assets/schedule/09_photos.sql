INSERT INTO Texts (foreign_id, type, value) VALUES
  (110, 0, 'Unable to load'),
  (121, 0, 'Your photo is being sent'),
  (50702, 0, 'Loading…'),
  (50705, 0, 'Nothing here yet'),
  (102412, 0, 'Please enter a title and a copyright'),
  (102413, 0, 'The title may be %d characters long at most, the copyright %d'),
  (20000, 1, '%d photos'), (20000, 2, '%d photo'), (20000, 3, '%d photos');
