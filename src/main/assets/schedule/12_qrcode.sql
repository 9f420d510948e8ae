INSERT INTO Texts (foreign_id, type, value) VALUES
  (100, 0, 'OK'),
  (103700, 0, 'Scan a QR code'),
  (103701, 0, '<p>Scan the QR codes you find around the festival: tap the button below and point your camera at a code.</p>'),
  (103702, 0, 'This QR code cannot be opened'),
  (106105, 0, 'No camera is available on this device');
