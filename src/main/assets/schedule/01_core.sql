INSERT INTO Texts (foreign_id, type, value) VALUES
  (1, 0, 'Livewire'),
  (51804, 0, 'Never'),
  (20008, 1, '%d hours'), (20008, 2, '%d hour'), (20008, 3, '%d hours'),
  (20009, 1, '%d minutes'), (20009, 2, '%d minute'), (20009, 3, '%d minutes'),
  (20023, 1, '%d days'), (20023, 2, '%d day'), (20023, 3, '%d days'),
  (20010, 1, '%1$s starts in %2$d hours'), (20010, 2, '%1$s starts in %2$d hour'), (20010, 3, '%1$s starts in %2$d hours'),
  (20011, 1, '%1$s starts in %2$d minutes'), (20011, 2, '%1$s starts in %2$d minute'), (20011, 3, '%1$s starts in %2$d minutes'),
  (20024, 1, '%1$s starts in %2$d days'), (20024, 2, '%1$s starts in %2$d day'), (20024, 3, '%1$s starts in %2$d days');
